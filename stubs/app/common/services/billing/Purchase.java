/*
 * Stand-in for Google Play in-app billing's purchase record (a billing service that can't be had
 * here). The stand-in never makes one: nothing is ever bought.
 */
package common.services.billing;

public class Purchase {
}
