/*
 * Annotation that marks an element with one integer opcode value.
 */
package network;

public @interface OpCode{
    int value();
}
