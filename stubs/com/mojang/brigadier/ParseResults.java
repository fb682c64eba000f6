// Stand-in for Brigadier's ParseResults, not the real class: how far a line got through the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class ParseResults<S> {
    final StringReader reader;
    final CommandContext<S> context;
    /** The last node matched and its parent; the last token ran from start to end. */
    ArgumentBuilder<S, ?> node;
    ArgumentBuilder<S, ?> parent;
    int start;
    int end;

    ParseResults(StringReader reader, CommandContext<S> context, ArgumentBuilder<S, ?> root) {
        this.reader = reader;
        this.context = context;
        this.node = root;
    }
}
