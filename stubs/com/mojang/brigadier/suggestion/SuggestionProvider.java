// Stand-in for Brigadier's SuggestionProvider (com.mojang.brigadier.suggestion): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.concurrent.CompletableFuture;

/** Custom completions for an argument node (see RequiredArgumentBuilder.suggests). */
@FunctionalInterface
public interface SuggestionProvider<S> {
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
        throws CommandSyntaxException;
}
