/*
 * Empty holder class for drawable resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$drawable {
}
