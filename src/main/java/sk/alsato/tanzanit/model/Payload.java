/*
 * Pairs an int type tag with a value of any object type.
 */
package sk.alsato.tanzanit.model;

public class Payload {
	public int type;
	public Object value;
}
