/*
 * Orders satellites by carrier-to-noise density, strongest first, treating any pair containing a
 * null as equal.
 */
package app.satellite

import app.model.Satellite

class CarrierToNoiseComparator() : Comparator<Satellite?> {
    override fun compare(a: Satellite?, b: Satellite?): Int {
        return if (a != null && b != null) {
            b.carrierToNoiseDensity.compareTo(a.carrierToNoiseDensity)
        } else {
            0
        }
    }
}
