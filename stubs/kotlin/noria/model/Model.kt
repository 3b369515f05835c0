// Stand-in for the host IDE's action context, handed to menu actions.
package noria.model

class ActionContext
