/*
 * The IntelliShell language service: a TypeScript language service over the scripts of the
 * sessions, which the Java side (t3.utils.typescript.ScriptHost) keeps in the engine's virtual file
 * system and which are read back through readFileContents, and over the shell's declarations
 * below (db, its collections, their cursors). Loaded after typescriptServices.js; the Java side
 * binds readFileContents only after this script, so only the host's functions call it.
 */
var languageService = (function () {
    var LIB = 'lib.es5.d.ts';
    var SHELL = 'shell.d.ts';
    var SHELL_DECLARATIONS = [
        'interface Cursor {',
        '  batchSize(size: number): Cursor; collation(collation: object): Cursor; count(): number;',
        '  explain(verbosity?: string): object; forEach(fn: (document: any) => void): void; hasNext(): boolean;',
        '  hint(index: object | string): Cursor; limit(count: number): Cursor; map(fn: (document: any) => any): Cursor;',
        '  maxTimeMS(milliseconds: number): Cursor; next(): any; pretty(): Cursor; projection(fields: object): Cursor;',
        '  skip(count: number): Cursor; sort(order: object): Cursor; toArray(): any[];',
        '}',
        'interface Collection {',
        '  aggregate(pipeline: object[], options?: object): Cursor; countDocuments(query?: object, options?: object): number;',
        '  createIndex(keys: object, options?: object): string; deleteMany(filter: object): object;',
        '  deleteOne(filter: object): object; distinct(field: string, query?: object): any[]; drop(): boolean;',
        '  dropIndex(index: string | object): object; find(query?: object, projection?: object): Cursor;',
        '  findOne(query?: object, projection?: object): any; getIndexes(): object[]; insertMany(documents: object[]): object;',
        '  insertOne(document: object): object; renameCollection(name: string): object;',
        '  replaceOne(filter: object, document: object): object; stats(): object;',
        '  updateMany(filter: object, update: object): object; updateOne(filter: object, update: object): object;',
        '}',
        'interface Database {',
        '  [collection: string]: Collection;',
        '  createCollection(name: string, options?: object): object; dropDatabase(): object;',
        '  getCollection(name: string): Collection; getCollectionNames(): string[]; getName(): string;',
        '  getSiblingDB(name: string): Database; runCommand(command: object): object; stats(): object;',
        '}',
        'declare var db: Database;',
        'declare function print(...values: any[]): void;',
        'declare function printjson(value: any): void;'
    ].join('\n');

    var versions = {};

    function read(name) {
        var text = name === SHELL ? SHELL_DECLARATIONS : readFileContents(name);
        return text === null || text === undefined ? undefined : String(text);
    }

    var host = {
        getScriptFileNames: function () { return Object.keys(versions).concat([SHELL]); },
        getScriptVersion: function (name) { return String(versions[name] || 0); },
        getScriptSnapshot: function (name) {
            var text = read(name);
            return text === undefined ? undefined : ts.ScriptSnapshot.fromString(text);
        },
        getCurrentDirectory: function () { return ''; },
        getCompilationSettings: function () { return { allowJs: true, target: ts.ScriptTarget.ES5 }; },
        getDefaultLibFileName: function () { return LIB; },
        fileExists: function (name) { return read(name) !== undefined; },
        readFile: read
    };

    var service = ts.createLanguageService(host, ts.createDocumentRegistry());

    function diagnostics(found) {
        return found.map(function (d) {
            return {
                category: ts.DiagnosticCategory[d.category],
                message: ts.flattenDiagnosticMessageText(d.messageText, '\n'),
                start: d.start || 0
            };
        });
    }

    function parts(found) {
        return (found || []).map(function (p) { return [p.text, p.kind]; });
    }

    return {
        addFile: function (name) { versions[name] = 1; },
        updateFile: function (name) { versions[name] = (versions[name] || 0) + 1; },
        removeFile: function (name) { delete versions[name]; },
        listFiles: function () { return Object.keys(versions); },
        completions: function (name, position) {
            var info = service.getCompletionsAtPosition(name, position, {});
            return info ? info.entries.map(function (e) { return [e.name, e.kind, e.kindModifiers || '']; }) : [];
        },
        details: function (name, position, entry) {
            var d = service.getCompletionEntryDetails(name, position, entry, {}, undefined, undefined, undefined);
            return d ? [d.name, d.kind, d.kindModifiers || '', parts(d.displayParts), parts(d.documentation)] : null;
        },
        syntaxDiagnostics: function (name) { return diagnostics(service.getSyntacticDiagnostics(name)); },
        diagnostics: function (name) {
            return diagnostics(service.getSyntacticDiagnostics(name).concat(service.getSemanticDiagnostics(name)));
        },
        textSpan: function (name, start, length) {
            var span = service.getNameOrDottedNameSpan(name, start, start + length);
            return span ? [span.start, span.length] : null;
        }
    };
})();
