/*
 * Turns command-line key=value settings into an EppConf and starts an EppServer with it. start
 * parses the arguments through EppOptions, copies each recognised option over the defaults, then
 * constructs epproxy, whose constructor starts the server.
 */
package com.evnovo.epp;

import com.evnovo.epp.server.EppServer;

import java.io.IOException;

public class epproxy 
{

	public epproxy(EppConf config){
		new EppServer(config).start();    
	}
	
	public static void main( String[] args ) throws IOException
    {
        start(args);
    }
	
	public static void start(String[] args) throws IOException{
		        
		EppOptions options = new EppOptions();
        options.optoins(args);              
                
        EppConf config = new EppConf();        
        
        // These options are copied without a has_option check, so both ports, max_connections and
        // n_threads must be given; get_long yields null for a missing or blank value.
        config.host = options.get_string(EppOptions.HOST);
        config.port = options.get_long(EppOptions.PORT).intValue();
        
        config.host_ep = options.get_string(EppOptions.HOST_EP);
        config.port_ep = options.get_long(EppOptions.PORT_EP).intValue();
        
        config.keystore = options.get_string(EppOptions.KEYSTORE);
        config.keystore_pass = options.get_string(EppOptions.KEYSTORE_PASS);
                
        config.max_connections = options.get_long(EppOptions.MAX_CONNECTIONS).intValue();
        config.n_threads = options.get_long(EppOptions.N_THREADS).intValue();
        
        // The remaining options keep the EppConf defaults unless they are given. Integer values
        // may be written as products such as 1024*1024, which get_long multiplies out.
        if (options.has_option(EppOptions.TOTAL_RATE)) config.total_rate = options.get_long(EppOptions.TOTAL_RATE).intValue();
        // fractional value, so parsed as float
        if (options.has_option(EppOptions.MIN_RATE_SCALE)) config.min_rate_scale = Float.parseFloat(options.get_string(EppOptions.MIN_RATE_SCALE).trim());
        
        if (options.has_option(EppOptions.TB_CAPACITY)) config.tb_capacity = options.get_long(EppOptions.TB_CAPACITY).intValue();
        if (options.has_option(EppOptions.TB_RATE)) config.tb_rate = options.get_long(EppOptions.TB_RATE).intValue();
        
        if (options.has_option(EppOptions.TIMEOUT_W)) config.timeout_w = options.get_long(EppOptions.TIMEOUT_W).intValue();
        if (options.has_option(EppOptions.TIMEOUT_C)) config.timeout_c = options.get_long(EppOptions.TIMEOUT_C).intValue();
        if (options.has_option(EppOptions.TIMEOUT_E)) config.timeout_e = options.get_long(EppOptions.TIMEOUT_E).intValue();
        
        if (options.has_option(EppOptions.MSG_MAX_LENGTH)) config.msg_max_length = options.get_long(EppOptions.MSG_MAX_LENGTH).intValue();
        // Header positions are given as a digit string with one position per character, and set_bo
        // recomputes the header size from the highest digit.
        if (options.has_option(EppOptions.MSG_LENTH_POSITION)) config.set_bo(options.get_string(EppOptions.MSG_LENTH_POSITION));
        if (options.has_option(EppOptions.DIR_LOGS)) config.dir_logs =options.get_string(EppOptions.DIR_LOGS);
                
        new epproxy(config);
	}	       
}
