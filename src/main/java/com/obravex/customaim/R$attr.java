/*
 * Empty holder class for attribute resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$attr {
}
