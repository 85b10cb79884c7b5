/*
 * Sends and receives serialized McastData objects over UDP multicast on one group and port,
 * answering requests from stored data and passing received data to registered listeners. The
 * constructor opens the socket, picks a local interface and joins the group; start then runs a
 * listener thread that deserializes each datagram and hands it to a new DpHandler thread. A
 * request datagram is answered by multicasting the McastData stored under its type, if any. An
 * info datagram from the same domain with a registered type goes to every registered listener. The
 * registration vectors and the store are shared between caller threads and handler threads.
 */
package com.evrebex.comm.mcast_transreceiver;

import com.evrebex.comm.Config;
import com.evrebex.dataobjects.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class McastTransReceiver {
	
	MulticastSocket mcastSocket=null;
	/**
	 * Default only; the constructor replaces it with Constants.MCAST_MASK.
	 */
	String subnet_mask="235.255.255.1";
	int mcastPort=7777;
	
	/**
	 * Types and listeners are kept in separate lists, so each registered listener receives every
	 * accepted type, not only the one it registered with.
	 */
	Vector typeOfInfoInterestedIn=new Vector();
	Vector typeOfInfoInterestedIn_Listeners=new Vector();

	McastSocketListener mcastSocketListener=null;
	boolean mcast_listen=false;
	
	/**
	 * Latest McastData per info type, multicast again whenever a request for that type arrives.
	 */
	Hashtable infoStore=new Hashtable();
	
	public McastTransReceiver() throws IOException{
		subnet_mask = Constants.MCAST_MASK; 
		
		mcastSocket=new MulticastSocket(mcastPort);
		InetAddress ina=InetAddress.getByName(subnet_mask);
		// Pick the local interface: a configured address prefix or a site-local address, else the first one.
		InetAddress[] arr=InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
		InetAddress ia=null;
		for(int i=0;i<arr.length;i++)
		 if(Constants.MCAST_IP_STARTS_WITH!=null && Constants.MCAST_IP_STARTS_WITH.length()>0 && arr[i].getHostAddress().startsWith(Constants.MCAST_IP_STARTS_WITH)){
			 ia=arr[i];
			 break;
		 }else if(arr[i].isSiteLocalAddress()) {
			ia=arr[i];
		}
		if(ia==null) ia=arr[0];
		
		System.out.println("InetAddress: "+ia.getHostAddress());
		// Outgoing multicast datagrams leave through the chosen interface.
		mcastSocket.setInterface(ia);
		mcastSocket.joinGroup(ina);
	}
	
	public void start(){
		// The flag must be true before the thread starts or its loop exits at once; clearing it
		// stops the loop only after a blocking receive returns.
		mcast_listen=true;
		mcastSocketListener=new McastSocketListener();
		mcastSocketListener.start();
	}
	
	
	public void mcastRequest(String typeOfInfo) throws IOException{
		McastData mcd=new McastData(McastData.MCAST_REQ_TYPE,typeOfInfo);
		
		ByteArrayOutputStream b_out = new ByteArrayOutputStream();
		ObjectOutputStream o_out = new ObjectOutputStream(b_out);
		o_out.writeObject(mcd);

		byte[] b = b_out.toByteArray();
		DatagramPacket dgram = new DatagramPacket(b,b.length,InetAddress.getByName(subnet_mask),mcastPort);
		mcastSocket.send(dgram);		
		
	}

	public void registerForTypeOfInfo(String typeOfInfo,McastInfoInterestedInListener mcastInfoListener){
		// The type is added even if already present, while a listener is stored at most once;
		// deregistering removes one matching type entry and the listener.
		typeOfInfoInterestedIn.add(typeOfInfo);
		if(!typeOfInfoInterestedIn_Listeners.contains(mcastInfoListener))
			typeOfInfoInterestedIn_Listeners.add(mcastInfoListener);
	}
	public void deregisterForTypeOfInfo(String typeOfInfo,McastInfoInterestedInListener mcastInfoListener){
		typeOfInfoInterestedIn.remove(typeOfInfo);
		if(typeOfInfoInterestedIn_Listeners.contains(mcastInfoListener))
			typeOfInfoInterestedIn_Listeners.remove(mcastInfoListener);
	}
	
	/**
	 * @param mcastData McastData instance to store with key as typeOfInfo.
	 */
	public void storeInfoAndSendOnRequest_TypeOfInfo(String typeOfInfo,McastData mcastData){
		infoStore.put(typeOfInfo,mcastData);		
	}
	
	//CONSTANTS
	public static int DGRAM_LENGTH=65500;
	
	class McastSocketListener extends Thread{        

      public McastSocketListener() {
        super("McastSocketListener");
      }
      public void run() {
        // One buffer and packet are reused for every datagram; b_in wraps the array before receive
        // fills it and is read only afterwards.
        byte[] b=new byte[DGRAM_LENGTH];
        DatagramPacket dgram=new DatagramPacket(b,b.length);
        while(mcast_listen) {
            try {
				ByteArrayInputStream b_in = new ByteArrayInputStream(b);
				mcastSocket.receive(dgram);
				
				ObjectInputStream o_in = new ObjectInputStream(b_in);
				// Only classes allowed by the Config.FRAME_CLASSES filter pattern are
				// deserialized; a rejected class, like any receive or decode error, is printed and
				// the loop goes on.
				o_in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(Config.FRAME_CLASSES));
				Object o = o_in.readObject();
				// Each object gets its own thread so the loop can return to receive at once.
				DpHandler dph=new DpHandler(o,dgram.getAddress().getHostName(),dgram.getPort());
				//create thread to handle data.
				new Thread(dph,"DpHandler").start();
				// receive shrinks the packet length to the datagram size, so it is restored to the
				// full buffer before the next receive.
				dgram.setLength(b.length);
				b_in.reset();
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
      }
    }
	
	public void mcastInfo(String infoType)throws IOException{
		// Requests for a type with nothing stored go unanswered.
		if(!infoStore.containsKey(infoType))
			return;
		
		mcastInfo(infoType,(McastData)infoStore.get(infoType));
	}
	
	public void mcastInfo(String infoType,McastData mcastData) throws IOException{
		System.out.println("mcastInfo: "+infoType);
		ByteArrayOutputStream b_out = new ByteArrayOutputStream();
		ObjectOutputStream o_out = new ObjectOutputStream(b_out);
		// The serialized object must fit in one datagram; receivers read at most DGRAM_LENGTH
		// bytes.
		o_out.writeObject(mcastData);

		byte[] b = b_out.toByteArray();
		DatagramPacket dgram = new DatagramPacket(b,b.length,InetAddress.getByName(subnet_mask),mcastPort);
		mcastSocket.send(dgram);		
	}
	
	class DpHandler implements Runnable{

		Object dpData=null;
		String host=null;
    	int port;
		public DpHandler(Object dpData,String host,int port){
			this.dpData=dpData;
			this.host=host;
			this.port=port;
		}

		public void run(){
			if(dpData==null){
				System.out.println("dpData is null.");
				return;
			}
			if(dpData instanceof McastData){
				McastData mci=(McastData)dpData;
				// Data with no domain, or a domain other than Constants.DOMAIN, is dropped.
				if(mci.domain==null)
				{
					return;
				}else if(mci.domain!=null && !mci.domain.equals(Constants.DOMAIN))
				{
					return;
				}
				if(mci.mcast_type==McastData.MCAST_INFO_TYPE){
					// Listeners are called one after another on this handler thread, each with the
					// same McastData.
					if(typeOfInfoInterestedIn.contains(mci.infoType)){
						Iterator typeIterator=typeOfInfoInterestedIn_Listeners.iterator();
						McastInfoInterestedInListener mcastInfoListener=null;
						Object obj = null;
						while(typeIterator.hasNext()){
							obj=typeIterator.next();
							mcastInfoListener=(McastInfoInterestedInListener)obj;
							mcastInfoListener.mcastInfoReceived(mci);
						}
					}
				}else if(mci.mcast_type==McastData.MCAST_REQ_TYPE){
						try
						{
							// The answer goes to the whole group, not just to the host that asked.
							mcastInfo(mci.infoType);
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
				}
			}else{
				System.out.println("dpData is not an instance of McastInfo. "+dpData.getClass()+": "+host+": "+port);
			}
		}
	}
}
