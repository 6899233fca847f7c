/*
 * Field marker annotation with no elements, kept at runtime so reflection can read it.
 */
package com.jq.arenglish.threeview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodeId
{
}
