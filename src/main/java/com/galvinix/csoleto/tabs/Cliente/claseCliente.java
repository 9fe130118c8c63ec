/*
 * Holds one client's identity and device data: a numeric id plus nine strings, with plain getters
 * and setters. It implements Parcelable so Android can pass it between components. writeToParcel
 * packs all ten values into one String array in a fixed order, and the Parcel constructor reads
 * them back by the same indices. CREATOR connects Android's unparcelling to that constructor.
 */
package com.galvinix.csoleto.tabs.Cliente;

import android.os.Parcel;
import android.os.Parcelable;

public class claseCliente implements Parcelable {

    /**
     * The only non-String field; inside a Parcel it travels as its decimal text.
     */
    private long id;
    private String nitCliente;
    private String NomCliente;
    private String Celular;
    private String IMEI;
    private String Dispositivo;
    private String Latitud;
    private String Longitud;
    private String Radio;
    private String DescDispositivo;

    public claseCliente() {

    }

    public claseCliente(long id, String nitCliente, String NomCliente, String Celular, String IMEI, String Dispositivo, String Latitud, String Longitud, String Radio, String DescDispositivo) {
        this.id = id;
        this.nitCliente = nitCliente;
        this.NomCliente = NomCliente;
        this.Celular = Celular;
        this.IMEI = IMEI;
        this.Dispositivo = Dispositivo;
        this.Latitud = Latitud;
        this.Longitud = Longitud;
        this.Radio = Radio;
        this.DescDispositivo = DescDispositivo;
    }

    public long getid() {
        return id;
    }
    public void setId_cliente(long id) {
        this.id = id;
    }

    public String getNitCliente() {
        return nitCliente;
    }
    public void setNitCliente(String nitCliente) {
        this.nitCliente = nitCliente;
    }

    public String getnNomCliente() {
        return NomCliente;
    }
    public void setNomCliente(String NomCliente) {
        this.NomCliente = NomCliente;
    }

    public String getCelular() {
        return Celular;
    }
    public void setCelular(String Celular) {
        this.Celular = Celular;
    }

    public String getIMEI() {
        return IMEI;
    }
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getDispositivo() {
        return Dispositivo;
    }
    public void setDispositivo(String Dispositivo) {
        this.Dispositivo = Dispositivo;
    }

    public String getLatitud() {
        return Latitud;
    }
    public void setLatitud(String Latitud) {
        this.Latitud = Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }
    public void setLongitud(String Longitud) {
        this.Longitud = Longitud;
    }

    public String getRadio() {
        return Radio;
    }
    public void setRadio(String Radio) {
        this.Radio = Radio;
    }

    public String getDescDispositivo() {
        return DescDispositivo;
    }
    public void setDescDispositivo(String DescDispositivo) {
        this.DescDispositivo = DescDispositivo;
    }



    //----------------------------------------------------------------------------------------------
    // PARCEABLE INTERFACE
    //----------------------------------------------------------------------------------------------

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {

                @Override
                public claseCliente createFromParcel(Parcel in) {
                    return new claseCliente(in);
                }

                @Override
                public claseCliente[] newArray(int size) {
                    return new claseCliente[size];
                }

            };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] valores = new String[10];

        valores[0] = String.valueOf(id);
        valores[1] = nitCliente;
        valores[2] = NomCliente;
        valores[3] = Celular;
        valores[4] = IMEI;
        valores[5] = Dispositivo;
        valores[6] = Latitud;
        valores[7] = Longitud;
        valores[8] = Radio;
        valores[9] = DescDispositivo;


        dest.writeStringArray(valores);
        }


    /**
     * readStringArray fills an array the caller supplies, so its length of 10 must equal the
     * length of the written array. Example: id 42 is written as "42" and parses back to 42, and
     * the other nine values are copied by the same indices. Index 0 always parses, because
     * writeToParcel produces it with String.valueOf on a long.
     */
    public claseCliente(Parcel source) {
        String[] valores = new String[10];

        source.readStringArray(valores);

        id = Long.parseLong(valores[0]);

        nitCliente = valores[1];
        NomCliente = valores[2];
        Celular = valores[3];

        IMEI = valores[4];
        Dispositivo =  valores[5];
        Latitud = valores[6];
        Longitud =  valores[7];
        Radio = valores[8];
        DescDispositivo=  valores[9];

    }

}
