/*
 * Holds one message record, made of a numeric id and seven String fields, and makes it Parcelable.
 * Parceling sends all eight values as one string array, turning the id into decimal text on write
 * and parsing it back on read, so both sides must use the same index order. mensaje_adapter reads
 * Contacto1, FechaHora and Mensaje from these objects to fill list rows.
 */
package com.galvinix.csoleto.tabs.Mensaje;

import android.os.Parcel;
import android.os.Parcelable;

public class claseMensaje implements Parcelable {
    private long id;
    /**
     * The seven text fields start null, and the getters return them unchanged.
     */
    private String FechaHora, Mensaje, IRNContacto1, Contacto1, IRNContacto2, Contacto2, Estado;

    /**
     * Leaves the id at 0 and every text field null.
     */
    public claseMensaje() {
    }

    public claseMensaje(long id, String fechaHora, String mensaje, String IRNContacto1, String contacto1, String IRNContacto2, String contacto2, String estado) {
        this.id = id;
        FechaHora = fechaHora;
        Mensaje = mensaje;
        this.IRNContacto1 = IRNContacto1;
        Contacto1 = contacto1;
        this.IRNContacto2 = IRNContacto2;
        Contacto2 = contacto2;
        Estado = estado;
    }

    public long getid() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFechaHora() {
        return this.FechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.FechaHora = fechaHora;
    }

    public String getMensaje() {
        return this.Mensaje;
    }

    public void setMensaje(String mensaje) {
        this.Mensaje = mensaje;
    }

    public String getIRNContacto1() {
        return this.IRNContacto1;
    }

    public void setIRNContacto1(String IRNContacto1) {
        this.IRNContacto1 = IRNContacto1;
    }

    public String getContacto1() {
        return this.Contacto1;
    }

    public void setContacto1(String contacto1) {
        this.Contacto1 = contacto1;
    }

    public String getIRNContacto2() {
        return this.IRNContacto2;
    }

    public void setIRNContacto2(String IRNContacto2) {
        this.IRNContacto2 = IRNContacto2;
    }

    public String getContacto2() {
        return this.Contacto2;
    }

    public void setContacto2(String contacto2) {
        this.Contacto2 = contacto2;
    }

    public String getEstado() {
        return this.Estado;
    }

    public void setEstado(String estado) {
        this.Estado = estado;
    }

    /*------- Parte para que funcione la clase como parcelable ---------*/
    public claseMensaje(Parcel in) {
        // Needs exactly eight parcelled strings, the number that writeToParcel writes.
        String[] data = new String[8];
        in.readStringArray(data);
        // Reverses the String.valueOf in writeToParcel: id 42 is sent as "42" and parsed back to
        // 42L. parseLong throws NumberFormatException on text that is not a whole number.
        this.id = Long.parseLong(data[0]);
        this.FechaHora = data[1];
        this.Mensaje = data[2];
        this.IRNContacto1 = data[3];
        this.Contacto1 = data[4];
        this.IRNContacto2 = data[5];
        this.Contacto2 = data[6];
        this.Estado = data[7];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first, as text, so the whole record fits into one String array.
        dest.writeStringArray(new String[]{String.valueOf(this.id), this.FechaHora,
                this.Mensaje, this.IRNContacto1, this.Contacto1, this.IRNContacto2,
                this.Contacto2, this.Estado});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public claseMensaje createFromParcel(Parcel in) {
            return new claseMensaje(in);
        }

        @Override
        public claseMensaje[] newArray(int size) {
            return new claseMensaje[size];
        }
    };
/*------- Fin Parte para que funcione la clase como parcelable */
}
