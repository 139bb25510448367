/*
 * Empty abstract base type with no members or behavior.
 */
package com.selnedor.game.shared;

public abstract class EmptySharedBase {
}
