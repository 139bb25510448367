/*
 * Declares an empty abstract class with no members and no behavior.
 */
package com.selnedor.game;

public abstract class AbstractPlaceholder
{
}
