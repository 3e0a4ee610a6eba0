/*
 * Empty holder class for color resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$color {
}
