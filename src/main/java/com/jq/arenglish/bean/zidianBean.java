/*
 * Declares an empty public class with no fields or methods.
 */
package com.jq.arenglish.bean;

public class zidianBean {

}
