/*
 * Empty holder class for menu resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$menu {
}
