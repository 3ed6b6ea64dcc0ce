/*
 * Represents one satellite reading, whose identity is its constellation type plus identification
 * number.
 */
package app.model

class Satellite(
    val constellationType: Int,
    val identificationNumber: Int,
    val azimuth: Float,
    val elevation: Float,
    val carrierFrequencies: HashSet<Float>,
    val carrierToNoiseDensity: Float,
    val usedInFix: Boolean) {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Satellite

        // Only the two identity fields are compared, so readings of one satellite with different
        // azimuth, signal or fix use count as equal.
        if (constellationType != other.constellationType) return false
        if (identificationNumber != other.identificationNumber) return false

        return true
    }

    override fun hashCode(): Int {

        // Hashes only the identity fields, matching equals: type 3 with number 5 gives 3005.
        var result = constellationType * 1000
        result += identificationNumber

        return result
    }

    override fun toString(): String {

        return "Satellite(constellationType=$constellationType, " +
            "identificationNumber=$identificationNumber, " +
            "azimuth=$azimuth, " +
            "elevation=$elevation, " +
            "carrierFrequencies=$carrierFrequencies, " +
            "carrierToNoiseDensity=$carrierToNoiseDensity, " +
            "usedInFix=$usedInFix)"
    }
}
