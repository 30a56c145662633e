/*
 * Lets an object supply the value JSON.toString writes in its place.
 */
package uz.greenwhite.smartup.item;

public interface Serialable {

    Object serial();

}
