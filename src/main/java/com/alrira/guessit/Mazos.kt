package com.alrira.guessit

/**
 * Deck data: category id, deck id, name, price, and card counts per difficulty plus the total.
 */
class Mazos (idCT:String,idMZ:String,nombreMZ:String,precio:Int, contF:Int, contN:Int, contD:Int,contTotal: Int) {
    val idCT = idCT
    @get:JvmName("getidMZ") val idMZ = idMZ
    @get:JvmName("getnombreMZ") val nombreMZ = nombreMZ
    val precio = precio
    @get:JvmName("getcontF") val contF = contF
    @get:JvmName("getcontN") val contN = contN
    @get:JvmName("getcontD") val contD = contD
    @get:JvmName("getcontTotal") val contTotal = contTotal


}
