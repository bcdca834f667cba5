/*
 * Empty abstract class that declares no fields or methods.
 */
package com.jb.hive.notation;

public abstract class NotationBaseThree {
}
