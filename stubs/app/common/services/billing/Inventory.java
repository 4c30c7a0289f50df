/*
 * Stand-in for Google Play in-app billing's inventory (a billing service that can't be had here):
 * the products the user owns.
 */
package common.services.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

	private final Set<String> owned_skus;

	Inventory(Set<String> owned_skus) {
		this.owned_skus = new HashSet<String>(owned_skus);
	}

	public boolean hasPurchase(String sku) {
		return owned_skus.contains(sku);
	}
}
