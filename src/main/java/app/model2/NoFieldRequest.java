/*
 * Declares no KeyValue fields, so toParams puts nothing into its ParamMap.
 */
package app.model2;

public class NoFieldRequest extends ReflectiveModel {
}
