// Stand-in for afinal's HttpHandler (afinal is served by no registry): the app only declares a
// field of this type.
package net.tsz.afinal.http;

/**
 * Empty, unlike afinal's, which runs the request.
 */
public class HttpHandler<T> {
}
