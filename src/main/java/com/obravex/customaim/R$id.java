/*
 * Empty holder class for id resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$id {
}
