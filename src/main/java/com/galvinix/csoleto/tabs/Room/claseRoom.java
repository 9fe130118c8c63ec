/*
 * Holds one chat room record, a numeric id plus seven strings, and lets it travel between Android
 * components as a Parcelable. writeToParcel packs every field into one string array, with the id
 * first as text. The Parcel constructor, reached through CREATOR, unpacks that array by the same
 * positions. The field order in both places, and in the eight-argument constructor, must stay in
 * step.
 */
package com.galvinix.csoleto.tabs.Room;

import android.os.Parcel;
import android.os.Parcelable;

public class claseRoom implements Parcelable {
    private long id;
    private String IDChat;
    private String NomChat;
    private String IRNContacto1;
    private String Contacto1;
    private String IRNContacto2;
    private String Contacto2;
    private String Estado;

    /**
     * Leaves id at 0 and every string field null; the room lookup returns such an empty object
     * when no row matches.
     */
    public claseRoom(){}

    public claseRoom( long id, String IDChat, String nomChat, String IRNContacto1, String contacto1, String IRNContacto2, String contacto2, String estado) {
        this.id = id;
        this.IDChat = IDChat;
        this.NomChat = nomChat;
        this.IRNContacto1 = IRNContacto1;
        this.Contacto1 = contacto1;
        this.IRNContacto2 = IRNContacto2;
        this.Contacto2 = contacto2;
        this.Estado = estado;
    }

    //Comienzo Set GET
    public long getid() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public String getIDChat() {
        return IDChat;
    }

    public void setIDChat(String IDChat) {
        this.IDChat = IDChat;
    }

    public String getNomChat() {
        return NomChat;
    }

    public void setNomChat(String nomChat) {
        this.NomChat = nomChat;
    }

    public String getIRNContacto1() {
        return IRNContacto1;
    }

    public void setIRNContacto1(String IRNContacto1) {
        this.IRNContacto1 = IRNContacto1;
    }

    public String getContacto1() {
        return Contacto1;
    }

    public void setContacto1(String contacto1) {
        this.Contacto1 = contacto1;
    }

    public String getIRNContacto2() {
        return IRNContacto2;
    }

    public void setIRNContacto2(String IRNContacto2) {
        this.IRNContacto2 = IRNContacto2;
    }

    public String getContacto2() {
        return Contacto2;
    }

    public void setContacto2(String contacto2) {
        this.Contacto2 = contacto2;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        this.Estado = estado;
    }
    //Fin set get

    //Comienzo Constructor representar los datos del parcel
    public claseRoom(Parcel in){
        String[] data = new String[8];
        // The array must be sized to the eight strings written by writeToParcel, since
        // readStringArray fills a preallocated array of that exact length.
        in.readStringArray(data);
        // The id travels as decimal text, so an id of 42 is written as "42" and parsed back to 42
        // here.
        this.id = Long.parseLong(data[0]);
        this.IDChat = data[1];
        this.NomChat = data[2];
        this.IRNContacto1 = data[3];
        this.Contacto1 = data[4];
        this.IRNContacto2 = data[5];
        this.Contacto2 = data[6];
        this.Estado = data[7];
    }
    //Fin

    @Override
    public int describeContents(){
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // Position in this array is the contract with the Parcel constructor: index 0 is the id,
        // and 1 to 7 are the strings in field order. Null strings may be written in the array.
        dest.writeStringArray(new String[] {
                String.valueOf(this.id),
                this.IDChat,
                this.NomChat,
                this.IRNContacto1,
                this.Contacto1,
                this.IRNContacto2,
                this.Contacto2,
                this.Estado});
    }

    /**
     * The Android framework finds this static field by name to rebuild instances from a Parcel and
     * to make typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        public claseRoom createFromParcel(Parcel in){
            return new claseRoom(in);
        }

        public claseRoom[] newArray(int size){
            return new claseRoom[size];
        }
    };
}
