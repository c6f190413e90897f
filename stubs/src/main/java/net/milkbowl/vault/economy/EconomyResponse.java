// Stand-in for Vault's API, which cannot be had here: only the members the plugin calls.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public final double amount;
    public final double balance;

    public EconomyResponse(double amount, double balance) {
        this.amount = amount;
        this.balance = balance;
    }
}
