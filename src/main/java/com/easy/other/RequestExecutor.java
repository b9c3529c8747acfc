/*
 * Sends the SDK's server requests: execute hands a request to a worker thread, and sendRequest
 * builds one POST from a RequestData and sends it through the shared HttpClientManager.
 * sendRequest reports the outcome to a fresh ResponseHandler, and the caller reads the result back
 * from that handler. The server address is read from the easy.server.url system property on every
 * call, so changing the property redirects later requests.
 */
package com.easy.other;

import android.os.Handler;
import android.os.Looper;

import com.easy.DianJinPlatform;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * sendRequest sends one POST built from data and returns a new instance of c that has already received
 * onSuccess with the body or onError(-1). Synchronized on the class, so calls use the shared
 * client manager one at a time.
 */
public class RequestExecutor
{
    /**
     * Runs the request through sendRequest on a worker thread and answers its listener on the main
     * thread.
     */
    public static void execute( final AppDetailRequest request )
    {
        // Bound to the main looper, so posting from the worker thread runs the answer on the main
        // thread whatever thread called execute.
        final Handler mainHandler = new Handler( Looper.getMainLooper() );
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // The cast holds because sendRequest returns an instance of the class it is given;
                // the call blocks only this worker thread.
                final AppDetailRequest.Handler answer = (AppDetailRequest.Handler) sendRequest( request, AppDetailRequest.Handler.class );
                mainHandler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The listener gets the code and detail that the handler's callback set.
                        request.listener.onResponse( answer.code, answer.detail );
                    }
                } );
            }
        } ).start();
    }

    public synchronized static ResponseHandler sendRequest( RequestData data, Class<? extends ResponseHandler> c )
    {
        ResponseHandler handler = null;
        try
        {
            // newInstance needs an accessible no-argument constructor.
            handler = c.newInstance();
        }
        catch( InstantiationException e )
        {
            e.printStackTrace();
        }
        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }
        // Without a network nothing is sent, and the handler only gets onError(-1).
        if( !NetworkUtils.isNetworkAvailable( DianJinPlatform.sContext ) )
        {
            handler.onError( -1 );
        }
        else
        {
            // looks up the MAC address (may switch wifi on); the value itself is not used here
            DeviceInfo.getMacAddress( DianJinPlatform.sContext );
            // Read on each call, so a test can point later requests at another path by setting the
            // property.
            String url = System.getProperty( "easy.server.url", "http://server.example/index.php/server2" );
            HttpPost request = new HttpPost( url );
            int retry = 1;
            HttpClientManager mgr = HttpClientManager.getInstance();
            HttpRequestRetryHandler retryHandler = mgr.getHttpRequestRetryHandler();
            // The finally block always sets retry to 0, so this body runs exactly once, whatever
            // the outcome.
            do
            {
                // Reset on each pass, so the retry handler always sees a count of 1.
                int retryCount = 0;
                HttpEntity entity;
                try
                {
                    // getHeaders is called once for the null check below and again for the loop.
                    entity = data.getEntity();
                    if( entity != null )
                    {
                        request.setEntity( entity );
                    }
                    // setHeader replaces an earlier header of the same name, so a later duplicate
                    // in the array wins.
                    if( data.getHeaders() != null )
                    {
                        Header[] header_array = data.getHeaders();
                        for( Header header : header_array )
                        {
                            request.setHeader( header );
                        }
                    }
                    // The shared context goes with every request made through the manager.
                    HttpResponse httpResponse = mgr.execute( request );
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Any other status, including other 2xx codes, is reported as an error.
                    if( statusCode == 200 )
                    {
                        // The whole body is read into bytes here, before the finally block aborts
                        // the request, so the handler keeps it after the connection is gone.
                        handler.onSuccess( EntityUtils.toByteArray( httpResponse.getEntity() ) );
                    }
                    else
                    // 服务器异常
                    {
                        handler.onError( -1 );
                        Logger.logError( "HttpConnection", "server error: statusCode=" + statusCode );
                    }
                }
                catch( IOException e1 )
                {
                    Logger.logError( "HttpConnection", "IOException occured" );
                    retryCount++;
                    retryHandler.retryRequest( e1, retryCount, mgr.getContext() );
                    // An I/O failure gives the same -1 as a non-200 status or a missing network,
                    // so the handler cannot tell them apart.
                    handler.onError( -1 );
                }
                finally
                {
                    // Aborting and releasing after the attempt frees the connection whether the
                    // body was read or an exception was thrown.
                    retry = 0;
                    if( request != null )
                    {
                        request.abort();
                    }
                    if( mgr != null )
                    {
                        mgr.release();
                    }
                }
            }
            while( retry != 0 );
        }
        // With a network the handler has received one callback; the caller casts the returned
        // value back to its class.
        return handler;
    }
}
