/*
 * Collects text from the socket in a static buffer until a chunk carrying a closing Request or
 * Response tag arrives, then handles the buffered text as one message. Requests go to
 * ClientResponse.handle_request and are answered with either the marshalled ResponseAll XML or the
 * raw bytes left in CmdStruct.bArray; Responses only update test_cover.test_working. channelActive
 * stores the context that sendMessage and ClientMain.close_client rely on.
 */
package torririo;

import IO.InputProcessorSingleton;
import IO.pythonConnectionStatus;
import IO.test_cover;

import QuarchLogging.QuarchLogger;

import Wrappers.CmdStruct;

import comms_wrappers.ResponseAll;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.CharsetUtil;

import java.util.logging.Level;

@ChannelHandler.Sharable
public class ClientHandler extends SimpleChannelInboundHandler<String> 
{

	private static String windowsDefaultDrive = "PHYSICALDRIVE0";

	private final String findStr = "</Request>";
		
	private static ClientResponse reply = new ClientResponse();
	private boolean close = false;	
	
	/**
	 * Static, so one buffer gathers partial text for every channel this handler serves;
	 * channelRead0 empties it after each complete message.
	 */
	static StringBuilder current_msg = new StringBuilder();	
	/**
	 * Null until channelActive runs; sendMessage skips sending while it is null.
	 */
	ChannelHandlerContext ctx;
	
	/**
	 * Writes the text as a UTF-8 buffer and flushes it; if the future has not reported success
	 * straight after the flush, the thread sleeps 100 ms before returning, and nothing is resent.
	 */
	public void sendMessage(String msgToSend){
		int attempts = 5;
		
		//Write and flush the message; if the send did not succeed, wait briefly.
		if(ctx != null) {
			ChannelFuture cf = ctx.write(Unpooled.copiedBuffer(msgToSend, CharsetUtil.UTF_8));
			ctx.flush();
			if(attempts > 0 && !cf.isSuccess()){
				attempts--;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(attempts == 0){
					QuarchLogger.logMessage(Level.CONFIG, "Send failed: " + cf.cause());
				}

			}
		}
		
	}	
	

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        ctx.write("Initialised : ");
        ctx.flush();  
        
        this.ctx = ctx;
   }
    
    /**
     * Prints four signed bytes per line; each step reads b[i] to b[i+3], so len should be a
     * multiple of 4 and start+len must stay within b, e.g. start 0, len 8 prints two lines.
     */
    void debugPrintDWords(byte[] b, int start, int len) {
    	for (int i = start; i<start+len ; i+=4) {
            System.out.print(Integer.toString(b[i]) + " ");
            System.out.print(Integer.toString(b[i+1]) + " ");
            System.out.print(Integer.toString(b[i+2]) + " ");
            System.out.println(Integer.toString(b[i+3]) + " ");
        }
    }

	/**
	 * Appends every chunk but returns true only when this chunk itself holds a closing tag, e.g.
	 * "<Request>a" returns false and a following "b</Request>" returns true with the buffer
	 * holding "<Request>ab</Request>".
	 */
	private boolean read_msg(String request){


		//Searches current_msg to see whether it should process the next part, or
		//if it should continue appending data to current_msg.

		if(request.contains(findStr) || request.contains("</Response>")){
			//Right message we want to add then process. 
			current_msg.append(request);

			return true;
		}else{
			//Still have to finish adding data to current message.
			current_msg.append(request);
			return false;
		}		
		
	}
	
    @Override
    public void channelRead0(ChannelHandlerContext ctx, String request) 
    {
    	try {    		
    		//Keep buffering until a complete request or response has arrived.
    		if(!read_msg(request)){
    			return;
    		}
    		    		
    		request = current_msg.toString();
			
    		//Clear current msg for next message.
			current_msg.setLength(0);    					
			// Reset so that a close decided for an earlier message does not carry over.
			close = false;
							    		    		
			QuarchLogger.logMessage(Level.CONFIG, "Python log: "+request);
            CmdStruct cmdStruct = new CmdStruct(request);
            cmdStruct.command = request;
            
            // A message without a closing Request tag is status data from the other side, and no
            // reply is sent for it.
            if(!request.contains(findStr)) {
            	if(request.contains("False")) {
            		test_cover.test_working = false;
            	}
            	
            	return; //another element of the tests data was sent - no response is required.
            }
            
            // Cleared first so that only handle_request setting -1 leads to a close.
            cmdStruct.action = 0;
            ResponseAll response_obj = reply.handle_request(cmdStruct);
            
			if(cmdStruct.action == -1) {			
				close = true;				
			}			
            
			// A byte array left by the handler is sent as it stands instead of the XML reply.
			if(cmdStruct.bArray == null) {
            	
	            // A null result still gets a reply, marked as function complete, so the sender
	            // gets an answer.
	            if(response_obj == null) {
	                response_obj = new ResponseAll();
	                response_obj.setFunction_complete(true);
	            }
	            
	            if(InputProcessorSingleton.getInstance().userRequestedStop) {
	            	response_obj.setRequest_stop(true);
	            }
	                
	            //Marshal the response object into a string, according to the binding classes.
	            cmdStruct.response.add(InputProcessorSingleton.getInstance().parsedXML.marshal_response(response_obj));
	            	            
	            StringBuilder sb = new StringBuilder();
	            for(String s : cmdStruct.response) {
	                sb.append(s);
	            }
	            
	            QuarchLogger.logMessage(Level.CONFIG, "GUI response: " + sb.toString() );
	 
	            ChannelFuture future = ctx.writeAndFlush(sb.toString());		            
	  
	            // The future is checked at once, so a write not yet reported as successful is
	            // recorded as ReplyFail.
	            if(!future.isSuccess()) {
	            	InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.ReplyFail);
	            }	            
	            
			}else {
				ctx.writeAndFlush(cmdStruct.bArray);
			}
						
			// The 500 ms pause comes after the reply was written and before the status changes to
			// Disconnected.
			if(close) {
				Thread.sleep(500);	
				InputProcessorSingleton.getInstance().setConnStatus(pythonConnectionStatus.Disconnected);						
			}
				
        } catch (Exception e) {
        	// Failures here are printed and the channel stays open, unlike exceptionCaught, which
        	// closes it.
        	e.printStackTrace();
        }             
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) 
    {
        ctx.flush();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) 
    {
        cause.printStackTrace();

        // Closing ends the closeFuture wait in ClientMain.start_client.
        ctx.close();
    }
}
