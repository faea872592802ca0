/*
 * Supplies libGDX model rendering with shaders. The overridden createShader builds a DefaultShader
 * subclass from two shader source files, while two inner shader classes compile the normal-mapping
 * GLSL held as strings on the provider. The inner classes read the provider's directional light at
 * draw time, so setDirectionalLight affects their next render whenever it is called. Each inner
 * shader follows the libGDX order: init, begin with a camera, render per renderable, end, and
 * dispose last. render relies on the camera stored by begin and on the matrices allocated by init.
 */
package com.talritia.framework.shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class GFShaderProvider extends DefaultShaderProvider
{
	/**
	 * Set only by setDirectionalLight and null until then, in which case the inner shaders skip
	 * the light uniform; its direction vector is what gets uploaded as u_light_pos.
	 */
	private DirectionalLight light;
	
	/**
	 * Vertex stage of the normal-mapping program. It outputs the eye-space normal and light
	 * direction, plus tangent-space light and eye vectors built from a TBN matrix of the tangent,
	 * binormal and a_normal attributes. It passes the texture coordinate through and sets
	 * attenuation to a constant 0.7.
	 */
	private String normalVertex =
			"varying vec3 normal;\n" +
			"varying vec3 lightDir;\n" +
			"varying vec3 lightDirTS;\n" +
			"varying vec3 eyeVecTS;\n" +
			"varying float atten;\n" +
			"\n" +
			"attribute vec4 a_position;\n" +
			"attribute vec3 a_normal;\n" +
			"attribute vec3 a_tangent;\n" +
			"attribute vec2 a_texCoord;\n" +
			"\n" +
			"varying vec4 ambientGlobal;\n" +
			"varying vec4 ambient;\n" +
			"varying vec4 diffuse;\n" +
			"varying vec2 v_texCoord;\n" +
			"\n" +
			"attribute vec3 tangent;\n" +
			"attribute vec3 binormal;\n" +
			"\n" +
			"uniform mat4 u_mvpMatrix;\n" +
			"uniform mat4 u_modelViewMatrix;\n" +
			"uniform mat4 u_normalMatrix;\n" +
			"uniform vec3 u_light_pos;\n"+
			"\n" +
			"void main(void)\n" +
			"{\n" +
			"\t// Transform vertex to eye-space\n" +
			"\tvec3 vertPos = vec3(u_modelViewMatrix * a_position);\n" +
			"\t\n" +
			"\t// Transform normal to eye-space\n" +
			"\tnormal = normalize( vec3(u_normalMatrix * vec4(a_normal,1.0)));\n" +
			"\t\n" +
			"\n" +
			"\t// Create transformation matrix\n" +
			"\tmat3 mTBN = mat3( tangent, binormal, a_normal );\n" +
			"\n" +
			"\t// Calc vector from light to vertex & then normalise\n" +
			"\tvec3 dir = vec3( u_light_pos - vertPos );\n" +
			"\tlightDir = normalize( dir );\n" +
			"\n" +
			"\t// Calc light dir in tangent space\n" +
			"\tvec3 dirTemp = mTBN * normalize( dir );\n" +
			"\tlightDirTS = normalize( dirTemp );\n" +
			"\n" +
			"\t// Calc eye vector in tangent space\n" +
			"\tvec3 eyeTemp = mTBN * normalize( vec3(-vertPos) );\n" +
			"\teyeVecTS = normalize( eyeTemp );\n" +
			"\n" +
			"\t// Calc distance between vertex & light\n" +
			"\tfloat dist = length( dir );\n" +
			"\t// Calc attenuation\n" +
			"\tatten = 0.7;\n" +
			"\tatten = clamp( atten, 0.0, 1.0 );\n" +
			"\n" +
			"\t// Ambient components\n" +
			"\t//ambientGlobal = gl_FrontMaterial.ambient * gl_LightModel.ambient;\n" +
			"\t//ambient = gl_FrontMaterial.ambient * gl_LightSource[0].ambient;\n" +
			"\n" +
			"\t// Diffuse component\n" +
			"\t//diffuse = gl_FrontMaterial.diffuse * gl_LightSource[0].diffuse;\n" +
			"\n" +
			"\t// Use first set of texcoords in fragment shader\n" +
			"\t v_texCoord = a_texCoord;\n" +
			"\n" +
			"\t// Position handled using fixed functionality\n" +
			"\tgl_Position = u_mvpMatrix * a_position;\n" +
			"}";
	
	/**
	 * Fragment stage: the colour starts as the diffuse texture sample, and when N dot L is above
	 * zero it adds a clamped term of diffuse map times normal-map lighting times (ambient plus
	 * specular), scaled by attenuation. Normal-map texels are remapped from 0..1 to -1..1, so a
	 * channel of 0.5 becomes 0.0 and 1.0 stays 1.0; y is then negated.
	 */
	private String normalFrag = 
			"uniform sampler2D u_diffuseTexture;\n" +
					"uniform sampler2D u_normalTexture;\n" +
					"varying vec3 normal;\n" +
					"varying vec3 lightDir;\n" +
					"varying vec3 lightDirTS;\n" +
					"varying vec3 eyeVecTS;\n" +
					"varying float atten;\n" +
					"varying vec2 v_texCoord;\n" +
					"\n" +
					"void main(void)\n" +
					"{\n" +
					"\tvec3 N = normalize( normal );\n" +
					"\tvec3 L = normalize( lightDir );\n" +
					"\tvec3 Ln = normalize( lightDirTS );\n" +
					"\n" +
					"\t// Sample diffuse map\n" +
					"\tvec4 diffMap = texture2D( u_diffuseTexture, v_texCoord );\n" +
					"\t// Sample normal map in -1.0 to 1.0 space\n" +
					"\tvec3 Nn = normalize( texture2D(u_normalTexture, v_texCoord).xyz * 2.0 - 1.0 );\n" +
					"\tNn.y = -Nn.y;\n" +
					"\n" +
					"\t// Calc diff/ambient contribution from normal map\n" +
					"\tfloat LnDotNn = max( dot(Ln, Nn), 0.0 );\n" +
					"\n" +
					"\t// Final colour always includes any contribution from global ambient\n" +
					"\t//vec4 colour = ambientGlobal * LnDotNn * diffMap;\n" +
					"\tvec4 colour = texture2D(u_diffuseTexture,v_texCoord);\n" +
					"\n" +
					"\t// If norm dot light dir is > 0 then calc diffuse & specular contributions\n" +
					"\tfloat NDotL = max( dot(N, L), 0.0 );\n" +
					"\tif ( NDotL > 0.0 )\n" +
					"\t{\n" +
					"\t\t// Normalise the interpolated eye vector & Calc reflection vector of light from normal\n" +
					"\t\tvec3 eye = normalize( eyeVecTS );\n" +
					"\t\tvec3 ref = reflect( -Ln, Nn );\n" +
					"\n" +
					"\t\t// Calc dot product of eye & reflection vectors, clamp between 0 & 1\n" +
					"\t\tfloat refDotEye = max( dot(ref, eye), 0.0 );\n" +
					"\n" +
					"\t\t// Calc specular component taking into account attenuation\n" +
					"\t\tvec4 spec = gl_FrontMaterial.specular * gl_LightSource[0].specular *\n" +
					"\t\t\t\t\tpow( refDotEye, gl_FrontMaterial.shininess );\n" +
					"\n" +
					"\t\t// Self-Shadowing\n" +
					"\t\t//float shadow = saturate( 4.0 * NDotL );\n" +
					"\n" +
					"\t\t// Add light components taking into account attenuation\n" +
					"\t\t\n" +
					"\t\tvec4 scene_ambient_light = vec4(0.2,0.1,0.2,1.0);\n" +
					"\t\tvec4 material_diffuse = vec4(1.0);\n" +
					"\t\tvec4 ambient = material_diffuse * scene_ambient_light;\n" +
					"\t\t\n" +
					"\t\tcolour += atten * clamp( (diffMap * LnDotNn * (ambient + spec)), 0.0, 1.0 );\n" +
					"\t}\n" +
					"\n" +
					"\tgl_FragColor = colour;\n" +
					"}\n";
	
	/**
	 * Material attribute type carrying one float; register assigns it a type bit under the alias
	 * normalTexture once, when the class is initialised.
	 */
	public static class TestAttribute extends Attribute {
		public static final String Alias = "normalTexture";
		public static final long ID = register(Alias);

		public float value;
		/**
		 * Protected, so instances come from this class, subclasses or the package; copy goes
		 * through it as well.
		 */
		protected TestAttribute (float f) {
			super(ID);
			this.value = f;
		}

		@Override
		public Attribute copy () {
			return new TestAttribute(value);
		}

		/**
		 * The libGDX Attribute base checks that the types match before calling this, and two
		 * instances count as equal only when their floats match exactly.
		 */
		@Override
		protected boolean equals (Attribute other) {
			return ((TestAttribute)other).value == value;
		}

		/**
		 * Returns 0 for every attribute, so sorting treats all of them as equal.
		 */
		@Override
		public int compareTo (Attribute o) {
			return 0;
		}
	}
	
	/**
	 * DefaultShaderProvider calls this when none of its cached shaders can render the renderable,
	 * then initialises and caches the result; both source files are read again on each call.
	 */
	@Override
	protected Shader createShader(Renderable renderable)  {
		return new UberTest1(renderable,new DefaultShader.Config(
				Gdx.files.internal("shaders/uber.vert").readString(), 
				Gdx.files.internal("shaders/uber.frag").readString()));
    }
	
	/**
	 * Shader implementation that compiles the normal-mapping strings itself and uploads only
	 * matrices and the light; canRender accepts every renderable and compareTo ranks all shaders
	 * equal.
	 */
	public class NormalShader implements Shader
	{
		private Matrix4 mvpMatrix;
		private Matrix4 nMatrix;
		/**
		 * Reset to identity in init and not changed anywhere else in this class, so the products
		 * in render equal the camera matrices alone.
		 */
		private Matrix4 modelMatrix = new Matrix4();
		private ShaderProgram program;
		private Camera cam;
		
		/**
		 * Must run before begin: it allocates the matrices and program, and throws with the
		 * compiler log when compilation fails.
		 */
		@Override
		public void init() {
			nMatrix = new Matrix4();
			nMatrix.idt();
			mvpMatrix = new Matrix4();
			mvpMatrix.idt();
			modelMatrix.idt();
			program = new ShaderProgram(normalVertex, normalFrag);
		
		if (!program.isCompiled()) {
			throw new GdxRuntimeException(program.getLog());
		}
		}
		
		@Override
		public void dispose() {
			program.dispose();
		}
		
		@Override
		public void begin(Camera cam, RenderContext context) {
			program.begin();
			this.cam = cam;
		}
		
		@Override
		public void render(Renderable renderable) {
			String alias = renderable.meshPart.mesh.getVertexAttribute(Usage.Normal).alias;
			// Model-view-projection is the camera's combined matrix times the model matrix.
			mvpMatrix.set(cam.combined);
			mvpMatrix.mul(modelMatrix);
			
			// nMatrix first holds view times model and is uploaded as the model-view matrix, then
			// is inverted and transposed in place to give the normal matrix, so the model-view
			// upload has to come before inv.
			nMatrix.set(cam.view);
			nMatrix.mul(modelMatrix);
			program.setUniformMatrix("u_modelViewMatrix", nMatrix);
			
			nMatrix.inv();
			nMatrix.tra();
			program.setUniformMatrix("u_normalMatrix", nMatrix);
			program.setUniformMatrix("u_mvpMatrix", mvpMatrix);

			// The light's direction is sent as the light position uniform the vertex stage
			// subtracts vertices from.
			if(light!=null)
				program.setUniformf("u_light_pos", light.direction);
			// Draws the mesh part with the uniforms set above still bound.
			renderable.meshPart.render(program);
		}
		
		@Override
		public void end() {
			program.end();
		}
		
		@Override
		public boolean canRender(Renderable instance) {
			return true;
		}
		
		@Override
		public int compareTo(Shader other) {
			return 0;
		}
	};
	
	/**
	 * BaseShader variant of NormalShader; init compiles the same program and hands it to
	 * BaseShader too.
	 */
	public class NormalShaderTest extends BaseShader
	{
		private Matrix4 mvpMatrix;
		private Matrix4 nMatrix;
		private Matrix4 modelMatrix = new Matrix4();
		private ShaderProgram program;
		private Camera cam;
		private Renderable renderable;
		
		/**
		 * Keeps the renderable so init can pass it to BaseShader.init, which uses it to set up the
		 * program's uniforms and attributes.
		 */
		public NormalShaderTest(Renderable renderable) {
			this.renderable = renderable;
		}
		
		@Override
		public void init() {
			nMatrix = new Matrix4();
			nMatrix.idt();
			mvpMatrix = new Matrix4();
			mvpMatrix.idt();
			modelMatrix.idt();
			program = new ShaderProgram(normalVertex, normalFrag);
			// Hands the same program to BaseShader, so BaseShader's begin and render work on it as
			// well.
			init(program, renderable);
		}
		
		@Override
		public void dispose() {
			// Releases BaseShader's state first, then the program.
			super.dispose();
			program.dispose();
		}
		
		@Override
		public void begin(Camera cam, RenderContext context) {
			super.begin(cam, context);
			program.begin();
			this.cam = cam;
		}
		
		@Override
		public void render(Renderable renderable) {
			// This class issues no mesh draw of its own; any drawing happens inside the
			// BaseShader.render call, which runs before the uniforms below are set.
			super.render(renderable);
			String alias = renderable.meshPart.mesh.getVertexAttribute(Usage.Normal).alias;
			mvpMatrix.set(cam.combined);
			mvpMatrix.mul(modelMatrix);
			
			nMatrix.set(cam.view);
			nMatrix.mul(modelMatrix);
			program.setUniformMatrix("u_modelViewMatrix", nMatrix);
			
			nMatrix.inv();
			nMatrix.tra();
			program.setUniformMatrix("u_normalMatrix", nMatrix);
			program.setUniformMatrix("u_mvpMatrix", mvpMatrix);

			if(light!=null)
				program.setUniformf("u_light_pos", light.direction);
		}
		
		@Override
		public boolean canRender(Renderable instance) {
			return true;
		}
		
		@Override
		public int compareTo(Shader other) {
			return 0;
		}
	}
	
	/**
	 * Static DefaultShader subclass built by createShader; begin and render only delegate, so all
	 * uniform and attribute handling is DefaultShader's, driven by the config's sources. Being
	 * static it needs no provider instance, unlike the two inner shaders that read the light and
	 * GLSL strings.
	 */
	public static class UberTest1 extends DefaultShader {

		public UberTest1(Renderable renderable, Config config) {
			super(renderable, config);
		}
		
		
		 @Override
		public void begin(Camera camera, RenderContext context) {
			super.begin(camera, context);
		}
		
		 @Override
		public void render(Renderable renderable) {
			super.render(renderable);
		}
		
	}
	
	/**
	 * Replaces the light read by both inner shaders on their next render; passing null stops the
	 * light uniform from being set.
	 */
	public void setDirectionalLight(DirectionalLight light) {
		this.light = light;
	}
}
