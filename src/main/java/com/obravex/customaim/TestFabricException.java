/*
 * Unchecked exception type that extends RuntimeException and adds no members.
 */
package com.obravex.customaim;

public class TestFabricException extends RuntimeException {
}
