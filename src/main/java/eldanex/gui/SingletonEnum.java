/*
 * Declares an enum with the single constant INSTANCE and no fields or behaviour.
 */
package eldanex.gui;

enum SingletonEnum {
  INSTANCE;
}
