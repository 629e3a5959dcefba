/*
 * An empty class with no fields or methods.
 */
package com.valrato.customs.servlet;

public class BaseAction {
}
