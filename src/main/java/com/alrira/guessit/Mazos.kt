/*
 * Holds one deck's data: category and deck ids, name, price, and its easy, normal, hard and total
 * card counts.
 */
package com.alrira.guessit

class Mazos (idCT:String,idMZ:String,nombreMZ:String,precio:Int, contF:Int, contN:Int, contD:Int,contTotal: Int) {
    val idCT = idCT
    val idMZ = idMZ
    val nombreMZ = nombreMZ
    val precio = precio
    val contF = contF
    val contN = contN
    val contD = contD
    val contTotal = contTotal


}
