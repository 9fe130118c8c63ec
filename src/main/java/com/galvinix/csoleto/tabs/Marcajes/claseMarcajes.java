/*
 * Holds one mark as eight string fields that Marcajes_Controller maps one-to-one onto MARCAJES
 * columns, and lets it travel between Android components as a Parcelable. Parceling writes the
 * eight fields as a single string array in declaration order, and the Parcel constructor reads
 * them back by the same index, so both sides must keep that order.
 */
package com.galvinix.csoleto.tabs.Marcajes;

import android.os.Parcel;
import android.os.Parcelable;

public class claseMarcajes implements Parcelable {

    /**
     * All eight values, including coordinates and EsValido, are kept as text with no parsing or
     * checks.
     */
    private String CodigoTR4;
    private String IMEI;
    private String FechaHora;
    private String Tipo;
    private String Latitud;
    private String Longitud;
    private String Dispositivo;
    private String EsValido;

    /**
     * Leaves every field null; passing such an object to Insert or Update fails at the first
     * toString call.
     */
    public claseMarcajes() {
    }

    public claseMarcajes(String codigoTR4, String IMEI, String fechaHora, String tipo, String latitud, String longitud, String dispositivo, String esValido) {
        CodigoTR4 = codigoTR4;
        this.IMEI = IMEI;
        FechaHora = fechaHora;
        Tipo = tipo;
        Latitud = latitud;
        Longitud = longitud;
        Dispositivo = dispositivo;
        EsValido = esValido;
    }

    public String getCodigoTR4() {
        return CodigoTR4;
    }

    public void setCodigoTR4(String codigoTR4) {
        CodigoTR4 = codigoTR4;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getFechaHora() {
        return FechaHora;
    }

    public void setFechaHora(String fechaHora) {
        FechaHora = fechaHora;
    }

    public String getTipo() {
        return Tipo;
    }

    public void setTipo(String tipo) {
        Tipo = tipo;
    }

    public String getLatitud() {
        return Latitud;
    }

    public void setLatitud(String latitud) {
        Latitud = latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public String getDispositivo() {
        return Dispositivo;
    }

    public void setDispositivo(String dispositivo) {
        Dispositivo = dispositivo;
    }

    public String getEsValido() {
        return EsValido;
    }

    public void setEsValido(String esValido) {
        EsValido = esValido;
    }

    /*------- Parte para que funcione la clase como parcelable ---------*/
    public claseMarcajes(Parcel in) {
        // readStringArray fills an array of the caller's size, so the parcelled array must hold
        // exactly the eight entries that writeToParcel writes.
        String[] data = new String[8];
        in.readStringArray(data);
        CodigoTR4 = data[0];
        IMEI = data[1];
        FechaHora = data[2];
        Tipo = data[3];
        Latitud = data[4];
        Longitud = data[5];
        Dispositivo = data[6];
        EsValido = data[7];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                CodigoTR4,
                IMEI,
                FechaHora,
                Tipo,
                Latitud,
                Longitud,
                Dispositivo,
                EsValido});
    }

    /**
     * Android finds this static field by name to rebuild instances, and it does so through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public claseMarcajes createFromParcel(Parcel in) {
            return new claseMarcajes(in);
        }

        @Override
        public claseMarcajes[] newArray(int size) {
            return new claseMarcajes[size];
        }
    };
/*------- Fin Parte para que funcione la clase como parcelable*/
}
