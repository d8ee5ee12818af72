package com.alrira.guessit;

/**
 * Carta de un listado: su nombre y su nivel (f, n, d, o "" para las cartas jugadas en el turno).
 */
public class VerCarta {
    /**
     * Immutable: both fields are set once in the constructor.
     */
    private final String nombre;
    private final String nivel;

    public VerCarta(String nombre, String nivel) {
        this.nombre = nombre;
        this.nivel = nivel;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNivel() {
        return nivel;
    }
}
