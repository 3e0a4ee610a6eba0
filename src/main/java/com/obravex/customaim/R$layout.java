/*
 * Empty holder class for layout resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$layout {
}
