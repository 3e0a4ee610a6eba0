/*
 * Empty holder class for font resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$font {
}
