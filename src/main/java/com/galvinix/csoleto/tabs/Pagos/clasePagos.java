/*
 * Holds one record of eleven fields (id, three generic attributes, code, name, account code,
 * amount, date, installment number, invoice number) and lets it travel between Android components
 * as a Parcelable. writeToParcel flattens every field into one string array in a fixed order, and
 * the Parcel constructor reads it back by index. Any field added, removed or reordered must change
 * both sides the same way.
 */
package com.galvinix.csoleto.tabs.Pagos;

import android.os.Parcel;
import android.os.Parcelable;

public class clasePagos implements Parcelable{
	//Crear un objeto de tipo Creator requerido por la interface 'Parcelable'
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		//sobreescribe o define la creación del objeto Parcelable
		public clasePagos createFromParcel(Parcel in)
		{
			return new clasePagos(in);
		}
		//sobreescribe o define la creación de un array de Parcelables
		public clasePagos[] newArray(int size)
		{
			return new clasePagos[size];
		}
	};
	//No contiene objetos especiales en el Parcel
	@Override
	public int describeContents()
	{
		// Returns 0 because the parcel carries only a string array and no file descriptors.
		return 0;
	}	
	//Definición de los atributos de la clase
	private long id;
  	private Integer Atributo1;
  	private Integer Atributo2;
  	private String Codigo;
  	private String Nombre;
  	private String CodCta;
  	private double Monto;
  	private String Fecha;
  	private Integer NroCuota;
  	private String NroFactura;
  	private String Atributo3;
  	
  	/**
  	 * Leaves id at 0, Monto at 0.0 and every object field null.
  	 */
  	public clasePagos() {}
  	/**
  	 * The last parameter, obs, is stored in Atributo3.
  	 */
  	public clasePagos(long id,Integer A1, Integer A2, String cod,String Nom,String CC,double mto, String fecha, Integer cuota, String nroFac, String obs) {
  		this.id = id;
  		this.Atributo1 = A1;
  		this.Atributo2 = A2;
  		this.Codigo = cod;
  		this.Nombre = Nom;
  		this.CodCta = CC;
  		this.Monto = mto;
  		this.Fecha = fecha;
  		this.NroCuota = cuota;
  		this.NroFactura = nroFac;
  		this.Atributo3 = obs;
  	}
	
	  public long getid(){
	    return this.id;
	  }
	  public void setId(long id){
	    this.id = id;
	  }
	
	  public Integer getAtributo1(){
		return Atributo1;
	  }
	  public void setAtributo1(Integer atributo1) {
		Atributo1 = atributo1;
	  }
	  
  	  public Integer getAtributo2(){
		return Atributo2;
  	  }  
	  public void setAtributo2(Integer atributo2) {
		  Atributo2 = atributo2;
	  }
    
	  public String getCodigo(){
	    return Codigo;
	  }
	  public void setCodigo(String codigo) {
		  Codigo = codigo;
	  }
	  
	  public String getNombre(){
	    return Nombre;
	  }
	  public void setNombre(String nombre) {
		  Nombre = nombre;
	  } 
	  
	  public String getCodCta(){
	    return CodCta;
	  }
	  public void setCodCta(String codCta) {
		  CodCta = codCta;
	  } 

	  public double getMonto(){
	    return Monto;
	  }
	  public void setMonto(double monto) {
		  Monto = monto;
	  } 	  
	  
	  public String getFecha(){
		    return Fecha;
	  }
	  public void setFecha(String fecha) {
		  Fecha = fecha;
	  } 	    
	  
	  
	  public Integer getNroCuota(){
		return NroCuota;
	  }  
	  public void setNroCuota(Integer nroCuota) {
		  NroCuota = nroCuota;
	  }
	  
	  public String getNroFactura(){
		    return NroFactura;
	  }
	  public void setNroFactura(String nroFactura) {
		  NroFactura = nroFactura;
	  } 	  
	  	  
	  public String getAtributo3(){
		return Atributo3;
	  }  
	  public void setAtributo3(String atributo3){
		Atributo3 = atributo3;
	  }  	  
  	  public clasePagos(Parcel in)
  	  {
  		  // The length of 11 must match the number of entries writeToParcel writes, since
  		  // readStringArray fills this array by position.
  		  String[] data = new String[11];
  		  in.readStringArray(data);
  		  // id comes back from its decimal text, for example 42 written as "42" parses back to 42.
  		  this.id = Long.parseLong(data[0]);
  		  // writeToParcel writes a null Integer as "null" (the no-arg constructor leaves Atributo1,
  		  // Atributo2 and NroCuota null): it comes back as null.
  		  this.Atributo1 = "null".equals(data[1]) ? null : Integer.valueOf(data[1]);
  		  this.Atributo2 = "null".equals(data[2]) ? null : Integer.valueOf(data[2]);
  		  this.Codigo = data[3];
  		  this.Nombre = data[4];
		  this.CodCta = data[5];
		  // The amount round-trips through String.valueOf and Double.parseDouble, for example
		  // 150.5 becomes "150.5" and then 150.5 again.
		  this.Monto = Double.parseDouble(data[6]);
  		  this.Fecha = data[7];
  		  this.NroCuota = "null".equals(data[8]) ? null : Integer.valueOf(data[8]);
  		  this.NroFactura = data[9];
  		  this.Atributo3 = data[10];
  	   }
  	  
  	  //Definir el método de escritura de los Ítems Parcelables
  	  @Override
  	  public void writeToParcel(Parcel dest, int arg1)
  	  {
  		  // String.valueOf turns a null Integer into the text "null", which the Parcel constructor
  		  // checks for; null String fields are written as null entries instead.
  		  dest.writeStringArray(new String[] {String.valueOf(this.id),
  				  String.valueOf(this.Atributo1),
  				  String.valueOf(this.Atributo2),
  				  this.Codigo,
  				  this.Nombre,
  				  this.CodCta,
  				  String.valueOf(this.Monto),
  				  this.Fecha,
  				  String.valueOf(this.NroCuota),
  				  this.NroFactura,
  				  this.Atributo3
  			  });
  	  }	
}
