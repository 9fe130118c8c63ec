/*
 * Spells an amount in three steps: convertNumberToLetter rounds the absolute value to two decimals
 * and splits off the centavos, convertirEntero breaks the integer into millions, thousands and a
 * last group up to 999, and convertirCentenas with convertirDecenas spell each group from the word
 * tables. The apocope flag travels down this chain so a group ending in one reads UN before MIL or
 * MILLONES.
 */
package com.galvinix.csoleto.tabs.Pagos;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Escribe un monto en letras, como se imprime despues de "SON : " en una factura o extracto:
 * 1234.5 da "UN MIL DOSCIENTOS TREINTA Y CUATRO 50/100 BOLIVIANOS", 0 da "CERO 00/100 BOLIVIANOS"
 * y un monto negativo lleva delante "MENOS". Los centavos se redondean a dos cifras.
 */
public class NumberToLetterConverter {

    /**
     * Each table is indexed by a digit or an offset; index 0 of UNIDADES is empty so a zero units
     * digit adds no word.
     */
    private static final String[] UNIDADES = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE"};
    private static final String[] DIEZ_A_DIECINUEVE = {"DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE"};
    private static final String[] VEINTIS = {"VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
    /**
     * Indices 0 to 2 are never read, since values below 30 come from the tables above.
     */
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    public static String convertNumberToLetter(double number) {
        // BigDecimal.valueOf goes through the double's decimal string, so 2.675 rounds HALF_UP to
        // 2.68 instead of carrying binary error.
        BigDecimal monto = BigDecimal.valueOf(Math.abs(number)).setScale(2, RoundingMode.HALF_UP);
        long entero = monto.longValue();
        // Example: 1234.5 gives monto 1234.50 and entero 1234, and the leftover 0.50 moved two
        // places gives centavos 50.
        int centavos = monto.subtract(BigDecimal.valueOf(entero)).movePointRight(2).intValue();

        String letras = (entero == 0) ? "CERO" : convertirEntero(entero, false);
        // The sign is dropped when rounding reaches zero, so -0.004 gives CERO 00/100 BOLIVIANOS
        // with no MENOS.
        String signo = (number < 0 && monto.signum() != 0) ? "MENOS " : "";
        return signo + letras + " " + String.format("%02d", centavos) + "/100 BOLIVIANOS";
    }

    // apocope: "UN" en vez de "UNO" cuando sigue MIL o MILLONES (VEINTIUN MIL, TREINTA Y UN MILLONES)
    private static String convertirEntero(long n, boolean apocope) {
        long millones = n / 1000000;
        long resto = n % 1000000;
        StringBuilder sb = new StringBuilder();

        // Exactly one million is UN MILLON; larger counts recurse with apocope on, so 21000000
        // gives VEINTIUN MILLONES.
        if (millones == 1) {
            sb.append("UN MILLON");
        } else if (millones > 1) {
            sb.append(convertirEntero(millones, true)).append(" MILLONES");
        }

        int miles = (int) (resto / 1000);
        int cientos = (int) (resto % 1000);
        // A thousands count above one also uses apocope, so 31000 reads TREINTA Y UN MIL.
        if (miles == 1) {
            agregar(sb, "UN MIL");
        } else if (miles > 1) {
            agregar(sb, convertirCentenas(miles, true) + " MIL");
        }
        if (cientos > 0) {
            agregar(sb, convertirCentenas(cientos, apocope));
        }
        return sb.toString();
    }

    /**
     * Adds a space only between parts, so a result never starts with a space when the millions
     * part is empty.
     */
    private static void agregar(StringBuilder sb, String palabras) {
        if (sb.length() > 0) sb.append(" ");
        sb.append(palabras);
    }

    // 1..999
    private static String convertirCentenas(int n, boolean apocope) {
        int c = n / 100;
        int r = n % 100;
        // Only an exact hundred is CIEN; 101 gives CIENTO UNO.
        if (c == 1 && r == 0) return "CIEN";
        String centena = CENTENAS[c];
        String decena = convertirDecenas(r, apocope);
        if (centena.isEmpty()) return decena;
        if (decena.isEmpty()) return centena;
        return centena + " " + decena;
    }

    // 0..99
    private static String convertirDecenas(int n, boolean apocope) {
        String texto;
        if (n < 10) {
            texto = UNIDADES[n];
        } else if (n < 20) {
            texto = DIEZ_A_DIECINUEVE[n - 10];
        } else if (n < 30) {
            texto = VEINTIS[n - 20];
        } else {
            // 45 gives CUARENTA Y CINCO; 40 gives CUARENTA alone.
            texto = DECENAS[n / 10] + (n % 10 != 0 ? " Y " + UNIDADES[n % 10] : "");
        }
        // Cuts the final O: VEINTIUNO becomes VEINTIUN, CUARENTA Y UNO becomes CUARENTA Y UN, UNO
        // becomes UN.
        if (apocope && texto.endsWith("UNO")) {
            texto = texto.substring(0, texto.length() - 1);
        }
        return texto;
    }
}
