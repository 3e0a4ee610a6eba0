/*
 * Empty holder class for mipmap resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$mipmap {
}
