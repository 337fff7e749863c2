/*
 * Receives the result of the age check: old enough, or under age.
 */
package com.lanrato.riversdk.global.privacy

interface AgeClassificationCallback {
    fun satifyRequiredAge()
    fun underRequiredAge()
}
