/*
 * Shared static settings: SOAP endpoint URLs, database file names, the SOAP namespace, search
 * codes, app texts and a decimal rounding helper.
 */
package com.galvinix.csoleto.tabs.DB;

public class global_parameters {

	
		
	/**
	 * All three URLs read the same system property key, so setting it changes all three. They are
	 * not final, so code can reassign them at runtime.
	 */
	public static  String URL = System.getProperty("rhmovil.soap.url", "https://obs.servicio.example:9080/Service1.svc");
	public static  String URL3G = System.getProperty("rhmovil.soap.url", "https://obs.servicio.example:9080/Service1.svc");
	public static  String URLWIFI = System.getProperty("rhmovil.soap.url", "https://obs.servicio.example:9080/Service1.svc");

	public static final String BD_NOMBRE = "factura_android.db";
	public static final String BD_RESTAURAR_NOMBRE = "BDfacturaBackup.db";

	public static final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Integer codes 1 to 9, each value distinct.
	 */
	public static final int BuscarBatchSource = 1;
	public static final int BuscarTrxType = 2;
	public static final int BuscarCliente = 3;
	public static final int BuscarItem = 4;
	public static final int BuscarOrganization = 5;
	public static final int BuscarLineas = 6;
	public static final int BuscarLlave = 7;
	public static final int VistaPrevia = 8;
	public static final int BuscarFacturasNoSubidas = 9;
	
	public static final String TextoLineaBonificacion = "Inv-Line-Promotion";
	public static final String LimiteFacturaSinNIT = "3000";

	
	public static final String VercionAPP = "Vercion 1.021 2017/07/05 PRODUCCION";

	public static  String _bluetoothMacAddress;

	public static final String NitSofia = "1028779020";

	/**
	 * Rounds half up to a given number of decimals by scaling with 10^places. For example,
	 * round(1.2367, 2) gives 123.67, which rounds to 124 and returns 1.24. A negative places value
	 * throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	 
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	
}
