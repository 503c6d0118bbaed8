/*
 * Handles a socket event that reports which device accepted a service, and runs on the UI thread.
 * It reads the "data" object from the first event argument. service_id and device_id are required;
 * every other field falls back to a default when it is absent. If Principal's isServiceEnabled
 * check returns false, the event is matched against Principal.currentServiceId: this device either
 * accepts the service or learns it went to another device. Otherwise it is matched against the
 * service held by ServicioAceptado.current, as a second service. Events for any other id only
 * remove that id from the declined list, and any exception silently drops the whole event.
 */
package com.dormelor.citytaxit;

import app.model.Destination;
import app.model.ServiceOptions;
import app.res.StringIds;

import org.json.JSONObject;

class ServiceAcceptHandler implements Runnable {

    /**
     * Gives access to the Principal activity, whose state and methods the handler drives.
     */
    final SocketEventListener listener;
    /**
     * The raw socket event arguments; only index 0 is read, and it must be a JSONObject.
     */
    final Object[] args;

    ServiceAcceptHandler(SocketEventListener listener, Object[] args) {
        this.listener = listener;
        this.args = args;
    }

    @Override
    public void run() {

            try {

                // A first argument that is not a JSONObject, or one without "data", throws here
                // and the outer catch drops the event.
                JSONObject data = (JSONObject)args[0];
                JSONObject object = data.getJSONObject( "data" );

                // Unlike the fields below, these two have no fallback: if either is missing, the
                // whole event is ignored.
                String serviceId = object.getString( "service_id" );
                String acceptingDeviceId = object.getString( "device_id" );
                String phone ="";
                try {
                    phone = object.getString("phone");
                    if (phone==null || phone.isEmpty()) {
                        phone = "";
                    }
                } catch (Exception e) {

                }
                // When absent this stays the four-letter string "null", not a Java null, and is
                // passed on like that.
                String destinationChangeCode = "null";
                try {
                    destinationChangeCode = object.getString("destination_change_code");
                } catch (Exception e){

                }
                try {
                    // The date is persisted as last_service_date only when the event carries one.
                    String date = object.getString("date");
                    Principal.getPrefs(listener.principal).persistValue(Principal.getContext(listener.principal), "last_service_date", date);
                }catch (Exception e) {

                }


                // The destination may arrive as a JSON object or as a JSON string
                Destination destination = null;
                try {
                    JSONObject destinationJson = object.getJSONObject("destination");
                    destination = new Destination(destinationJson.getString("address"), destinationJson.getString("time"), destinationJson.getString("distance"), destinationJson.getString("latitude"), destinationJson.getString("longitude"));
                } catch (Exception e) {
                    // Second attempt: the field holds JSON text that must be parsed. If this also
                    // fails, destination stays null and is passed into ServiceOptions as null.
                    try {
                        JSONObject destinationJson = new JSONObject(object.getString("destination"));
                        destination = new Destination(destinationJson.getString("address"), destinationJson.getString("time"), destinationJson.getString("distance"), destinationJson.getString("latitude"), destinationJson.getString("longitude"));
                    } catch (Exception error){

                    }
                }



                // Stays "NO" unless the event carries alternative_location, and is later stored
                // under HEREMOBILITY.
                String hereMobility = "NO";

                try {
                    hereMobility = object.getString( "alternative_location" );

                } catch (Exception e) {

                }

                String userPush;
                try {
                    userPush = object.getString( "user_push" );
                    if (userPush == null) userPush = "";
                } catch (Exception e) {
                    userPush = "";
                }

                String so;
                try {
                    so = object.getString( "so" );
                    if (so == null) so = "";
                } catch (Exception e) {
                    so = "";
                }

                String voucherCode = "";
                String recharges="";
                try {
                    voucherCode = object.getString( "voucher_confirmation_code" );
                } catch (Exception e){

                }

                try {
                    // The recharges array is kept as its JSON text, for example "[]"; without the
                    // key it stays "".
                    recharges = object.getJSONArray("recharges").toString();
                }catch (Exception e) {
                }

                ServiceOptions options = new ServiceOptions( userPush,destination, so );

                // The branch depends on the isServiceEnabled preference check: false means the
                // current offer flow, true means the second-service flow.
                if(!Principal.getPrefs( listener.principal ).isServiceEnabled( Principal.getContext( listener.principal ) )) {

                    // Only an event for the service this driver is currently being offered changes
                    // that flow.
                    if(serviceId.equals( listener.principal.currentServiceId )) {

                        // Each screen call is wrapped in its own try, so a screen that is not open
                        // does not stop the steps after it.
                        try {
                            NuevoServicio.instance.setVerifyStarted( true );
                        } catch (Exception f) {

                        }

                        try {
                            NewPaymentService.instance.setTimedOut( true );
                        } catch (Exception f) {

                        }

                        // This device accepted it when device_id equals the stored "identificador"
                        // preference.
                        if(acceptingDeviceId.equals( Principal.getPrefs( listener.principal ).getPreference( Principal.getContext( listener.principal ), "identificador" ))) {

                            Principal.getPrefs( listener.principal ).persistValue( Principal.getContext( listener.principal ), "HEREMOBILITY", hereMobility );

                            Principal.getPrefs( listener.principal ).persistValue( Principal.getContext( listener.principal ), "here_service_id", listener.principal.currentServiceId );

                            // The extracted phone, options, destination change code, voucher and
                            // recharges are handed over before the status is emitted and the
                            // socket disconnected.
                            listener.principal.acceptService( listener.principal.currentServiceId, phone,options,destinationChangeCode,voucherCode,recharges);

                            listener.principal.emitSocketStatus( "Servicio Aceptado Correctamente" );

                            listener.principal.disconnectSocket();

                        } else {

                            // Another device won: the driver disconnects, drops the offer from the
                            // declined list, clears the selection and tells whichever offer screen
                            // is open.
                            listener.principal.emitSocketStatus( "Servicio Asignado A Otro Movil" );

                            listener.principal.disconnectSocket();

                            listener.principal.removeDeclinedService( listener.principal.currentServiceId );

                            listener.principal.clearSelection();

                            try {
                                NuevoServicio.instance.showErrorAndReturn( listener.principal.getResources().getString( StringIds.service_taken_title ),listener.principal.getResources().getString( StringIds.service_taken_message ) );
                                listener.principal.applyFreeStatus();
                            } catch (Exception e) {

                            }

                            // Guarded like the call above: without a payment screen the driver is
                            // still set free below.
                            try {
                                NewPaymentService.instance.showErrorAndExit( listener.principal.getResources().getString( StringIds.service_taken_title ),listener.principal.getResources().getString( StringIds.service_taken_message ) );
                            } catch (Exception e) {

                            }

                            // Runs outside the try blocks, so the driver's free status is applied
                            // even when neither screen is open.
                            listener.principal.applyFreeStatus();
                        }
                    }
                    else {

                        // An event for a different service id only removes that id from the
                        // declined list.
                        listener.principal.removeDeclinedService( serviceId );

                    }

                }
                else {

                    // If no ServicioAceptado screen is current, the next line throws and the outer
                    // catch drops the event.
                    ServicioAceptado servicioAceptado = ServicioAceptado.current;

                    if(serviceId.equals( servicioAceptado.getTakenServiceId() ) ) {

                        if(acceptingDeviceId.equals( Principal.getPrefs( listener.principal ).getPreference( Principal.getContext( listener.principal ), "identificador" ) )) {

                            servicioAceptado.dismissProgress();

                            // Adds the second service to the accepted-service screen and then
                            // records its id and alternative location.
                            servicioAceptado.acceptSecondService( serviceId,options );

                            // These are stored under the same keys as the first-service path, but
                            // here they take the event's serviceId.
                            Principal.getPrefs( listener.principal ).persistValue( Principal.getContext( listener.principal ), "HEREMOBILITY",hereMobility );
                            Principal.getPrefs( listener.principal ).persistValue( Principal.getContext( listener.principal ), "here_service_id",serviceId );

                        }
                        else {

                            servicioAceptado.dismissProgress();

                            // Lets the accepted-service screen report that this second service
                            // went to another device.
                            servicioAceptado.onServiceAssignedToOther( serviceId );

                        }
                    }
                    else {
                        listener.principal.removeDeclinedService( serviceId );
                    }
                }

            } catch (Exception e) {

            }
        }
    }
