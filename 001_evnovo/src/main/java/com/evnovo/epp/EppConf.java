package com.evnovo.epp;

/**
 * Static defaults; each instance field starts from one of these and is overwritten from options in
 * epproxy.start.
 */
public class EppConf {

	public static final String HOST = "0.0.0.0";
	public static final int PORT = 9201;
	
	public static final String HOST_EP = "127.0.0.1";
	public static final int PORT_EP = 9101;
	
	public static final int QUEUE_SIZE = 2000;
	/**
	 * 2000 / 20 = 100 worker threads by default.
	 */
	public static final int N_THREADS = QUEUE_SIZE / 20;
	/**
	 * 1048576 bytes per second, split evenly among busy workers in ClientHandler.relayBody.
	 */
	public static final int TOTAL_RATE = 1024*1024; 
	public static final float MIN_RATE_SCALE = 0.5f;

	public static final int TIMEOUT_W = 4000; // max wait time for client worker thread to start (in queue in ms)
	public static final int TIMEOUT_C = 2000; // max wait time for client
	public static final int TIMEOUT_E = 2000; // max wait time for EP
	
	public static final int TB_CAPACITY = 1000;
	public static final int TB_RATE = 1000;
	
	public static final int MSG_MAX_LENGTH = 65535; // default max message size
	public static final String MSG_LENTH_POSITION = "3210";
	
	// connection details
	public String host = HOST;
	public int port = PORT;
	
	public String host_ep = HOST_EP;
	public int port_ep = PORT_EP;
	
	public String keystore = null;
	public String keystore_pass = null;
		
	public int max_connections = QUEUE_SIZE; 
	public int n_threads = N_THREADS;
	
	public int total_rate = TOTAL_RATE;
	public float min_rate_scale = MIN_RATE_SCALE;
	
	// token bucket
	public int tb_capacity = TB_CAPACITY;
	public int tb_rate = TB_RATE;
	
	
	public int timeout_w = TIMEOUT_W;
	public int timeout_c = TIMEOUT_C;
	public int timeout_e = TIMEOUT_E;
	
	
	/**
	 * Digit list set only by set_bo; it starts from MSG_LENTH_POSITION.
	 */
	public int[] msg_lenth_position;
	public int msg_len_bo_max;
	{ set_bo(MSG_LENTH_POSITION); }
	public int msg_max_length = MSG_MAX_LENGTH;
	
	public String dir_logs;

	/**
	 * Each character must be one decimal digit, or parseInt throws. "3210" gives [3,2,1,0] and a
	 * maximum of 3, so the header is 4 bytes. Call before creating handlers, because they size
	 * their header buffer from msg_len_bo_max.
	 */
	public void set_bo(String bo){
		int[] _bo = new int[bo.length()];
		for (int i =0; i < bo.length(); i++){	_bo[i] = Integer.parseInt(""+bo.charAt(i));		}
		msg_lenth_position = _bo;
		
		// find highest header byte position
		int _max =-1;
		for (int i : msg_lenth_position)	if(i > _max) _max = i;
		msg_len_bo_max = _max;
		
	}
}
