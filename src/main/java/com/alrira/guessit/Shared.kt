/*
 * Adds or subtracts a deck's card count on the contenido counters. The overall total always
 * changes, plus one category counter picked by FullscreenActivity.categoriaSel.
 */
package com.alrira.guessit

/**
 * Counters are held as text, so each one is parsed, changed and written back; text that is not an
 * integer throws NumberFormatException.
 */
fun actualizarNumeroCartas(totalC: Long, suma :Boolean) {
    var numToAdd = totalC
    // e.g. totalC 18 with suma false gives -18, so a total of "120" becomes "102".
    if(!suma) numToAdd *=-1
    contenido.total_numCartas.text = (contenido.total_numCartas.text.toString().toInt() + (numToAdd)).toString()
    // Only one of the six category ids can match; any other categoriaSel changes the overall total
    // alone.
    if (FullscreenActivity.categoriaSel == "CT00000001") {

        contenido.personajes_numCartas.text = (contenido.personajes_numCartas.text.toString().toInt() + (numToAdd)).toString()

    } else if (FullscreenActivity.categoriaSel == "CT00000002") {
       contenido.peliculas_numCartas.text = (contenido.peliculas_numCartas.text.toString().toInt() + (numToAdd)).toString()

    } else if (FullscreenActivity.categoriaSel == "CT00000003") {
       contenido.fauna_numCartas.text = (contenido.fauna_numCartas.text.toString().toInt() +  (numToAdd)).toString()

    } else if (FullscreenActivity.categoriaSel == "CT00000004") {

       contenido.geografia_numCartas.text = (contenido.geografia_numCartas.text.toString().toInt() + (numToAdd)).toString()
    }else if (FullscreenActivity.categoriaSel == "CT00000005") {

        contenido.videojuegos_numCartas.text = (contenido.videojuegos_numCartas.text.toString().toInt() + (numToAdd)).toString()
    }else if (FullscreenActivity.categoriaSel == "CT00000006") {
        contenido.ciencia_numCartas.text = (contenido.ciencia_numCartas.text.toString().toInt() + (numToAdd)).toString()
    }
}
