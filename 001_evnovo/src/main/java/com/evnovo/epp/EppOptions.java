/*
 * Collects key=value settings in a Properties table, taken from command-line arguments or from a
 * properties file, and reads them back as strings, booleans or products of longs. optoins fills
 * the table, and callers then query it with has_option and the typed getters. Because load
 * replaces the whole table and optoins stops at the config argument, values given before config
 * are dropped and later arguments are never read.
 */
package com.evnovo.epp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class EppOptions {

	public Properties props = new Properties();
	
	public static final String CONFIG = "config";
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String HOST_EP = "host_ep";
	public static final String PORT_EP = "port_ep";
	public static final String KEYSTORE = "keystore";
	public static final String KEYSTORE_PASS = "password";
	public static final String MAX_CONNECTIONS = "max_connections";
	public static final String N_THREADS = "n_threads";
	
	public static final String TOTAL_RATE = "total_rate";
	public static final String MIN_RATE_SCALE = "min_rate_scale";
	
	public static final String TB_CAPACITY = "tb_capacity";
	public static final String TB_RATE = "tb_rate";
	
	public static final String TIMEOUT_W = "timeout_w";
	public static final String TIMEOUT_C = "timeout_c";
	public static final String TIMEOUT_E = "timeout_e";
	
	public static final String MSG_MAX_LENGTH = "msg_max_length";
	public static final String MSG_LENTH_POSITION = "msg_length_position";
	
	public static final String DIR_LOGS = "dir_logs";
	
	public static final String HELP = "help";
	
	/**
	 * Replaces any earlier table instead of merging into it; the try-with-resources closes the
	 * stream even when loading fails.
	 */
	public void load(String file) throws IOException{
		props = new Properties();
		try (FileInputStream config = new FileInputStream(file)) {
			props.load(config);
		}
	}
	
	public void print(){
		System.out.println(props);
	}
	
	public boolean has_option(String option){
		return get_option(option) == null ? false : true;		
	}
	
	public Object get_option(String option){
		return props.get(option);		
	}
	
	public String get_string(String option){
		return (String) get_option(option);		
	}

	public Boolean get_boolean(String option){
		return new Boolean(get_string(option));		
	}
	
	/**
	 * Returns null when the key is absent or its value is blank. Otherwise it splits on '*' and
	 * multiplies the trimmed parts, so "1024*1024" gives 1048576 and "2000" gives 2000. A
	 * non-numeric part throws NumberFormatException.
	 */
	public Long get_long(String option){
		if (!has_option(option))
			return null;
		
		String l = get_string(option);
		
		if ("".equals(l.trim()))
			return null;
		
		String[] ls = l.split("\\*");
		
		long t = 1;
		for (int i = 0; i < ls.length; i++) {
			t *= Long.parseLong(ls[i].trim());		
		}
		return t;
	}
	
	/**
	 * With no arguments only the usage text is printed. Each argument must split into exactly two
	 * parts on '=', so a value that itself contains '=' is rejected with a RuntimeException.
	 */
	public void optoins(String[] args) throws IOException{
		if (args.length == 0){
			print_options();
			return;
		}
		
		for(int i =0; i <args.length; i++){
			String arg[] = args[i].split("=");
			if (arg.length != 2) throw new RuntimeException("wrong properties format");
			if (CONFIG.equals(arg[0])){
				load(arg[1]);
				break;
			}else{
				props.put(arg[0], arg[1]);
			}		
		}
	}
	
	public static void print_options(){
		System.out.println("OPTIONS:");
        
		System.out.println("\tconfig=<FILENAME>");
        
		System.out.println();
	}
	
    public static void main(String[] args) throws IOException 
    {
    	String[] ex = new String[]{
    		"port=1231",
    		"config=g:/epproxy_test/epproxy/ep_proxy.conf"    		
    	};
    	
        EppOptions opt = new EppOptions();
        opt.optoins(ex);
        opt.print();
	
    }
    
 }
