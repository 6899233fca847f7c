/*
 * Declares a public class that has no fields, methods or declared constructors.
 */
package com.jq.arenglish.tool;

public class PermissionManage {
}
