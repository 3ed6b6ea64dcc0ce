/*
 * Orders satellites by constellation type, then by identification number, both ascending; pairs
 * containing a null count as equal.
 */
package app.satellite

import app.model.Satellite

class SatelliteIdComparator() : Comparator<Satellite?> {
    override fun compare(a: Satellite?, b: Satellite?): Int {
        return if (a != null && b != null) {
            // Type decides first, so type 1 with id 20 sorts before type 3 with id 2.
            if (a.constellationType != b.constellationType) {
                if (a.constellationType < b.constellationType) -1 else 1
            } else {
                if (a.identificationNumber < b.identificationNumber) {
                    -1
                } else if (a.identificationNumber == b.identificationNumber) {
                    0
                } else {
                    1
                }
            }
        } else {
            0
        }
    }
}
