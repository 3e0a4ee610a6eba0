/*
 * Empty holder class for style resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$style {
}
