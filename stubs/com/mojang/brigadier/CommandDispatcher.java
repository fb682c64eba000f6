// Stand-in for Brigadier's CommandDispatcher, not the real class: it parses, runs and completes
// lines against the tree of registered builders, one space between tokens.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public ParseResults<S> parse(String command, S source) {
        Map<String, Object> arguments = new HashMap<>();
        ParseResults<S> parse = new ParseResults<>(new StringReader(command), new CommandContext<>(source, arguments), root);
        StringReader reader = parse.reader;

        while (reader.canRead()) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> matched = null;
            for (ArgumentBuilder<S, ?> child : parse.node.getArguments()) {
                reader.setCursor(start);
                if (matches(child, reader, arguments)) {
                    matched = child;
                    break;
                }
            }
            if (matched == null) {
                reader.setCursor(start);
                break;
            }
            parse.parent = parse.node;
            parse.node = matched;
            parse.start = start;
            parse.end = reader.getCursor();
            if (reader.canRead()) {
                reader.skip();
            }
        }
        return parse;
    }

    private boolean matches(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments) {
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            String remaining = reader.getRemaining();
            if (!remaining.startsWith(literal.getLiteral())) {
                return false;
            }
            reader.setCursor(reader.getCursor() + literal.getLiteral().length());
            return !reader.canRead() || reader.peek() == ' ';
        }
        RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) node;
        ArgumentType<?> type = argument.getType();
        int start = reader.getCursor();
        try {
            arguments.put(argument.getName(), type.parse(reader));
        } catch (CommandSyntaxException e) {
            return false;
        }
        return reader.getCursor() > start;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        Command<S> command = parse.node.getCommand();
        if (parse.reader.canRead() || command == null) {
            // Every failed parse gives this one message with the whole input, unlike Brigadier,
            // which throws its built-in "Unknown command" or "Incorrect argument for command"
            // errors.
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(parse.context);
    }

    /**
     * A last token that reaches the end of the line is completed among its siblings; otherwise
     * the children of the last node complete what follows it.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        boolean inToken = parse.parent != null && parse.end == input.length();
        ArgumentBuilder<S, ?> node = inToken ? parse.parent : parse.node;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, inToken ? parse.start : parse.reader.getCursor());

        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                // A case-sensitive prefix test here; Brigadier compares the literal and the typed
                // remainder in lower case.
                if (literal.getLiteral().startsWith(builder.getRemaining())) {
                    builder.suggest(literal.getLiteral());
                }
            } else if (((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                try {
                    ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider().getSuggestions(parse.context, builder);
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return builder.buildFuture();
    }
}
