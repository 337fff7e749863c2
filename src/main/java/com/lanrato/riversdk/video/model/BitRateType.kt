/*
 * Five bit-rate levels as a sealed hierarchy, each holding an integer standard.
 */
package com.lanrato.riversdk.video.model

/**
 * Being sealed, a when over these cases needs no else branch.
 */
sealed class BitRateType {
    class VeryLow(val standard: Int) : BitRateType()

    class Low(val standard: Int) : BitRateType()

    class Normal(val standard: Int) : BitRateType()

    class High(val standard: Int) : BitRateType()

    class VeryHigh(val standard: Int) : BitRateType()
}
