/*
 * Carries one record of seven fields (a numeric id, five text fields and a numeric count) between
 * Android components as a Parcelable. writeToParcel turns all seven values into one string array
 * in a fixed order, and the Parcel constructor reads that array back by index. The two methods
 * must therefore keep the same order and the same length of seven. The getters and setters let
 * callers fill or read the record field by field.
 */
package com.galvinix.csoleto.tabs.Grupo;

import android.os.Parcel;
import android.os.Parcelable;

public class claseGrupo implements Parcelable {

    /**
     * Numeric key set by the seven-argument constructor or by setId_cliente, and read by getid; it
     * travels through the parcel as decimal text.
     */
    private long id;
    private String  IRNGrupo;
    private String NomGrupo;
    private String IRNAdmin1;
    private String Admin1;
    private String Estado;
    private long    CantMsg;

    /**
     * Leaves every string null and both numbers 0; callers fill the fields afterwards through the
     * setters.
     */
    public claseGrupo() {}

    public claseGrupo(long id, String IRNGrupo, String NomGrupo, String IRNAdmin1, String Admin1, String estado, long cantMsg) {
        this.id = id;
        this.IRNGrupo = IRNGrupo;
        this.NomGrupo = NomGrupo;
        this.IRNAdmin1 = IRNAdmin1;
        this.Admin1 = Admin1;
        Estado = estado;
        CantMsg = cantMsg;
    }

    public long getid() {
        return id;
    }

    /**
     * Writes the same id field that getid returns.
     */
    public void setId_cliente(long id) {
        this.id = id;
    }

    public String getIRNGrupo() {return IRNGrupo;    }

    public void setIRNGrupo(String IRNGrupo) {  this.IRNGrupo = IRNGrupo;    }

    public String getNomGrupo() {return NomGrupo;    }

    public void setNomGrupo(String NomGrupo) {this.NomGrupo = NomGrupo;  }

    public String getIRNAdmin1() {return IRNAdmin1;}

    public void setIRNAdmin1(String IRNAdmin1) {this.IRNAdmin1 = IRNAdmin1;  }

    public String getAdmin1() { return Admin1; }

    public void setAdmin1(String Admin1) {this.Admin1 = Admin1;}

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public long getCantMsg() {
        return CantMsg;
    }

    public void setCantMsg(long cantMsg) {
        CantMsg = cantMsg;
    }

    //Constructor parcelable
    public claseGrupo(Parcel in) {
        // The array must hold exactly seven entries to match what writeToParcel writes; entries 0
        // and 6 are numbers stored as text and are parsed back, e.g. "42" becomes 42L.
        String[] data = new String[7];
        in.readStringArray(data);

        this.id = Long.parseLong(data[0]);
        this.IRNGrupo = data[1];
        this.NomGrupo = data[2];
        this.IRNAdmin1 = data[3];
        this.Admin1 = data[4];
        this.Estado = data[5];
        this.CantMsg = Long.parseLong(data[6]);
    }

    /**
     * Android uses this to rebuild instances from a parcel, for example when form_grupo reads the
     * "grupo" extra with getParcelable.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public claseGrupo createFromParcel(Parcel in) {
            return new claseGrupo(in);
        }

        @Override
        public claseGrupo[] newArray(int size) {
            return new claseGrupo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Both numbers are written as decimal strings so the whole record fits in one string
        // array; a null text field is written as a null entry and comes back as null.
        dest.writeStringArray(
                new String[]{
                        String.valueOf(this.id),
                        this.IRNGrupo,
                        this.NomGrupo,
                        this.IRNAdmin1,
                        this.Admin1,
                        this.Estado,
                        String.valueOf(CantMsg),
                }
        );
    }
}
