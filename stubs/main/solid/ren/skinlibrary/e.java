// Stand-in for the obfuscated skin library (solid.ren.skinlibrary.*) the customer-service chat SDK
// uses, which is not served: what a skin load reports to (the chat SDK passes none).
package solid.ren.skinlibrary;

public interface e {
}
