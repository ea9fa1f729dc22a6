/*
 * Starts the proxy with a fixed configuration. main copies each constant into a new EppConf and
 * hands it to the epproxy constructor, which is its only call. HOST_EP and PORT_EP carry the same
 * address and port the echo server binds. PORT equals the port the test clients connect to, so the
 * proxy, the echo server and the clients line up when run together on one machine.
 */
package com.evnovo.test;

import com.evnovo.epp.EppConf;
import com.evnovo.epp.epproxy;

public class StartEpProxy {


	
			public static final String HOST = "127.0.0.1";
			public static final int PORT = 9201;
			
			public static final String HOST_EP = "127.0.0.1";
			public static final int PORT_EP = 9101;
			
			public static final String KEYSTORE = "files/epp_keystore";
			public static final String KEYSTORE_PASS = "CHANGE_ME";
			
			public static final int QUEUE_SIZE = 2000;
			public static final int N_THREADS = 200;
			/**
			 * Evaluates to 10 × 1024 × 1024 = 10485760.
			 */
			public static final int TOTAL_TRAFFIC = 10 * 1024 * 1024;
			public static final float MIN_RATE_SCALE = 0.5f;
			public static final int TIMEOUT_W = 4000;
			public static final int TIMEOUT_C = 2000;
			public static final int TIMEOUT_E = 2000;
			
			public static final int TB_CAPACITY = 1000;
			public static final int TB_RATE = 200;
			
			public static final int MSG_MAX_LENGTH = 65535;
			/**
			 * Unlike the other values, this string goes through conf.set_bo rather than being
			 * assigned to a field directly.
			 */
			public static final String MSG_LENTH_POSITION = "3210";

			public static final String DIR_LOGS = "logs/";
			

	
			public static void main( String[] args ) {
				
				
				EppConf conf = new EppConf();
				conf.host = HOST;
				conf.port = PORT;
				
				conf.host_ep = HOST_EP;
				conf.port_ep = PORT_EP;
				
				conf.keystore = KEYSTORE;
				conf.keystore_pass = KEYSTORE_PASS;
				
				conf.max_connections = QUEUE_SIZE;
				conf.n_threads = N_THREADS;
				conf.total_rate = TOTAL_TRAFFIC;
				conf.min_rate_scale = MIN_RATE_SCALE;
				conf.timeout_w = TIMEOUT_W;
				conf.timeout_c = TIMEOUT_C;
				conf.timeout_e = TIMEOUT_E;
				
				conf.tb_capacity = TB_CAPACITY;
				conf.tb_rate = TB_RATE;
				
				conf.msg_max_length = MSG_MAX_LENGTH;
				conf.set_bo(MSG_LENTH_POSITION);
				conf.dir_logs = DIR_LOGS;
				
				
				// The new instance is not kept, and main returns right after constructing it.
				new epproxy(conf);
				
		
			}		
			
		
	
	
}
