/*
 * Checks NumberToLetterConverter.convertNumberToLetter against a table of amounts and their words
 * in Spanish. Each amount is written as a string and parsed to a double, and the same string
 * labels the failing case.
 */
package com.galvinix.csoleto.tabs;

import static org.junit.Assert.assertEquals;

import com.galvinix.csoleto.tabs.Pagos.NumberToLetterConverter;

import org.junit.Test;

/** The amount in words that the extract and invoice PDFs print after "SON : ". */
public class NumberToLetterConverterTest {

    @Test public void palabras() {
        // The cases pin the rules. Cents always print as two digits over 100. 9.999 rounds up to
        // DIEZ 00/100. A negative amount is prefixed with MENOS. A one before MIL or MILLON(ES)
        // reads UN, so 21000 gives VEINTIUN MIL. An exact 100 reads CIEN, but 101 reads CIENTO
        // UNO.
        String[][] casos = {
                {"0", "CERO 00/100 BOLIVIANOS"},
                {"0.5", "CERO 50/100 BOLIVIANOS"},
                {"0.29", "CERO 29/100 BOLIVIANOS"},
                {"1", "UNO 00/100 BOLIVIANOS"},
                {"15", "QUINCE 00/100 BOLIVIANOS"},
                {"21", "VEINTIUNO 00/100 BOLIVIANOS"},
                {"30", "TREINTA 00/100 BOLIVIANOS"},
                {"45.99", "CUARENTA Y CINCO 99/100 BOLIVIANOS"},
                {"100", "CIEN 00/100 BOLIVIANOS"},
                {"101", "CIENTO UNO 00/100 BOLIVIANOS"},
                {"500", "QUINIENTOS 00/100 BOLIVIANOS"},
                {"1000", "UN MIL 00/100 BOLIVIANOS"},
                {"1234.5", "UN MIL DOSCIENTOS TREINTA Y CUATRO 50/100 BOLIVIANOS"},
                {"21000", "VEINTIUN MIL 00/100 BOLIVIANOS"},
                {"100100", "CIEN MIL CIEN 00/100 BOLIVIANOS"},
                {"999999", "NOVECIENTOS NOVENTA Y NUEVE MIL NOVECIENTOS NOVENTA Y NUEVE 00/100 BOLIVIANOS"},
                {"1000000", "UN MILLON 00/100 BOLIVIANOS"},
                {"31000001", "TREINTA Y UN MILLONES UNO 00/100 BOLIVIANOS"},
                {"9.999", "DIEZ 00/100 BOLIVIANOS"},
                {"-35.75", "MENOS TREINTA Y CINCO 75/100 BOLIVIANOS"},
        };
        for (String[] c : casos) {
            assertEquals(c[0], c[1], NumberToLetterConverter.convertNumberToLetter(Double.parseDouble(c[0])));
        }
    }
}
